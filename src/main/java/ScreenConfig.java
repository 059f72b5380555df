/*
 * Static state shared by every screen: screen size, the key flags MainCanvas keeps, the images,
 * sheets and tables GameData loads, the texts and labels the screens draw, and the counters of one
 * game session, which resetSession sets back before a new game.
 */
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the whole program shares one copy and nothing creates an instance;
 * MainCanvas writes the key flags from its key and touch callbacks and the loop fields from tick,
 * both inside the lock of its game object.
 */
final class ScreenConfig {
	/**
	 * The touch areas in padPositions use this pixel space: the pad at 10,190 spans 141 px to
	 * 151,331, the action button ends at 620,269, and the two keys at y 280 end at 340, so all of
	 * them lie inside 640 by 360.
	 */
	public static int screenWidth = 640;
	public static int screenHeight = 360;
	public static int canvasOffsetX;
	public static int canvasOffsetY;
	public static String imageExt = ".png";
	public static int buildNumber = 1;
	public static int paymentFlag;
	// held directions and the action button, 1 while pressed
	public static int upPressed;
	public static int downPressed;
	public static int leftPressed;
	public static int rightPressed;
	/**
	 * MainCanvas.hold writes actionPressed and actionHeld together, 1 when key 16 is pressed and 0
	 * when it is released; when a touch ends, the flag of the key that touch was holding is
	 * cleared.
	 */
	public static int actionPressed;
	public static int actionHeld;
	/**
	 * Screen x,y of the touch pad (0, 141 px), the action button (5, 69 px) and the two keys 8 and
	 * 9 (60 px); the other rows are not used.
	 */
	public static int[][] padPositions = { { 10, 190 }, {}, {}, {}, {}, { 551, 200 }, {}, {}, { 470, 280 },
			{ 560, 280 } };
	/**
	 * Raised once per tick while the state is 1; with MainCanvas sleeping out the rest of 66 ms a
	 * tick, that is about 15 a second.
	 */
	public static int frameCounter;
	/**
	 * In state 17 each tick adds 2, capped at loadingTarget, and at 50 or more the state becomes
	 * nextState; from 0 that takes 25 ticks, about 1.7 seconds. If loadingTarget is below 50 the
	 * value stops short, and tick alone never leaves state 17.
	 */
	public static int loadingShown;
	public static int loadingTarget;
	/**
	 * Read only when loadingShown reaches 50, so it must be set before the loading screen starts.
	 */
	public static short nextState;
	public static int menuIndex;
	public static int menuLast = 8;
	/**
	 * Checked at the end of every tick and set back to 0 before it acts, so each request is
	 * handled once: 2 ends the loop and calls notifyDestroyed when a MIDlet is present, and 1 sets
	 * the game's state to 2 directly, not through setState.
	 */
	public static int menuConfirm;
	// camera offset added to map positions when drawing
	public static int drawX;
	public static int drawY;
	public static int soundSelect = 1;

	// texts from /db and /sys
	public static String helpText;
	public static String aboutText;
	public static String[] itemNames;
	public static String[] itemNotes;
	public static String[] npcNames;
	public static String[] speakerNames;
	public static String[] skillNames;
	public static String[] skillNotes;
	public static String[] skillConditions;
	public static String[] sceneNames;
	public static String[] chatTexts;
	public static String[] tips;
	public static String[] missionNames;
	public static String[] missionNotes;
	public static String[] achievementNames;
	public static String[] achievementNotes;
	public static String[] formationNames;
	public static String[] formationNotes;

	// images
	public static Image heroImage;
	public static Image heroImage2;
	public static Image itemIcons;
	public static Image mapImage;
	public static Image itemSlot;
	public static Image numImage0;
	public static Image numImage1;
	public static Image numImage2;
	public static Image numImage3;
	public static Image numImage4;
	public static Image numImage5;
	public static Image numImage6;
	public static Image numImage11;
	public static Image numImage12;
	public static Image shadowImage;
	public static Image winImage;
	public static Image loseImage;
	public static Image starImage;
	public static Image lockBarImage;
	public static Image lockCursorImage;
	public static Image missionDoneImage;
	public static Image rolePanelImage;
	public static Image lifeBarImage;
	public static Image manaBarImage;
	public static Image dodgeImage;
	public static Image critImage;
	public static Image objectImage;
	public static Image hrpImage;
	public static Image fightImage0;
	public static Image fightImage1;
	public static Image keyboardBackImage;
	public static Image roleFlagImage;
	public static Image skillAnimImage;
	public static Image[] skillIcons;
	public static Image[] npcImages;
	public static Image[] skillImages;
	public static Image[] heroImages;
	public static Image[] soldierImages;
	public static Image[] effectImages;
	public static Image[] iconImages;
	public static SpriteSheet[] heroAnimations;
	public static SpriteSheet[] soldierAnimations;
	public static SpriteSheet[] skillAnimations;
	public static SpriteSheet attackEffect;
	public static SpriteSheet npcWarEffect;
	public static SpriteSheet effectSheet;
	public static Sprite[] skillSprites;

	// definition tables, rows by id
	public static int[][] npcDefs;
	public static int[] npcStates;
	public static int[][] sceneDefs;
	public static int[][] skillDefs;
	public static int[][] powerDefs;
	/**
	 * ItemBag reads column 2 (1 marks a stackable item), column 3 (the stack limit) and column 7
	 * (the price); an item id is the row index, and id 0 stands for an empty slot, so isStackable
	 * skips row 0.
	 */
	public static int[][] itemDefs;
	public static byte[][][] formationTargets;
	public static byte[][][] formationSlots;
	/**
	 * Both arrays have a fixed size of 170, so an item id must stay below 170 to index them.
	 */
	public static int[][] itemStats = new int[170][2];
	public static byte[] itemLevels = new byte[170];
	// tile x and y offsets from the spawn point of an actor, by its attributes[19]
	public static int[][] offsets = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };

	// one game session
	public static String playerName = "";
	public static int[] guideFlags = new int[20];
	/**
	 * resetSession clears only column 1 of each row, so column 0 keeps its values from one session
	 * to the next.
	 */
	public static int[][] taskFlags = new int[20][2];
	public static int progressMain;
	public static int progressSide;
	public static int progressExtra;
	public static int guideStep;
	public static String saveNote = "";
	public static int battleResult;
	public static int levelUpFlag;
	public static int currentUnit;
	public static int arrowCount;
	public static int recruitType;
	public static int recruitLevel;
	public static int shopType;
	public static int tradeDialog;
	public static int pendingRefresh;
	public static int spawnX;
	public static int spawnY;
	public static int spawnZ;
	public static String currentText;
	public static String itemTitle;
	public static String itemDescription;
	public static String killsValue = "";
	public static String lossValue = "";
	public static String expValue = "";
	public static String goldValue = "";
	public static String statusText = "";
	// bounds and rolled value of strength, agility, stamina, wisdom and luck
	public static int[][] rolledStats = { { 5, 10, 5 }, { 5, 10, 5 }, { 5, 10, 5 }, { 5, 10, 5 }, { 1, 5, 1 } };
	public static int optionIndex;
	/**
	 * In states 28 to 30 the value 2 makes each tick advance skillSprites[optionType] by one
	 * frame; once that sprite's active flag clears, it goes back to 0. With playMode 0 the sprite
	 * loops and stays active, so the value stays 2.
	 */
	public static int optionDialog;
	public static int optionType;
	public static int[] optionList = new int[0];
	public static String[] optionNames = new String[0];
	public static String optionNameText = "";
	public static String optionDescText = "";
	public static int[] optionData = new int[10];
	/**
	 * While it is 1, every tick calls handlePurchase with smsType, and it keeps doing so until
	 * other code changes this value.
	 */
	public static int smsState;
	public static int smsResult;
	public static int smsType;
	public static String[] smsConfig = { "0", "10000" };

	// labels
	public static String[] mainMenuItems = { "\u5f00\u59cb\u6e38\u620f", "\u8f7d\u5165\u8fdb\u5ea6",
			"\u793e\u533a\u6392\u884c", "\u793e\u533a\u8bba\u575b", "\u97f3\u91cf\u8bbe\u7f6e",
			"\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f",
			"\u6e38\u620f\u8bf4\u660e" };
	public static String modeNotice = "\u672c\u6e38\u620f\u4e3a\u8bd5\u73a9\u7248\uff0c\u90e8\u5206\u9053\u5177\u9700\u8981\u4ed8\u8d39\u8d2d\u4e70\u3002";
	public static String exitConfirmText = "\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f";
	public static String okLabel = "\u786e\u5b9a";
	public static String cancelLabel = "\u53d6\u6d88";
	public static String backLabel = "\u8fd4\u56de";
	public static String exitLabel = "\u9000\u51fa";
	public static String menuLabel = "\u83dc\u5355";
	public static String mapLabel = "\u5730\u56fe";
	public static String shopLabel = "\u5546\u57ce";
	public static String loadingTitle = "\u8f7d\u5165\u4e2d";
	public static String saveTitle = "\u6e38\u620f\u8fdb\u5ea6";
	public static String emptySlotText = "\u7a7a\u5b58\u6863";
	public static String slotText = "\u5b58\u6863";
	public static String autoSlotText = "\u81ea\u52a8";
	public static String levelText = "\u7b49\u7ea7";
	public static String nameTitle = "\u8bf7\u8f93\u5165\u59d3\u540d";
	public static String deleteLabel = "\u5220\u9664";
	public static String switchLabel = "\u5207\u6362";
	public static String spaceLabel = "\u7a7a\u683c";
	public static String rollTitle = "\u5c5e\u6027\u5206\u914d";
	public static String strengthLabel = "\u529b\u91cf";
	public static String agilityLabel = "\u654f\u6377";
	public static String staminaLabel = "\u4f53\u8d28";
	public static String wisdomLabel = "\u667a\u529b";
	public static String luckLabel = "\u8fd0\u6c14";
	public static String rerollLabel = "\u91cd\u63b7";
	public static String startHint = "\u5f00\u59cb";
	public static String killsLabel = "\u6740\u654c";
	public static String lossLabel = "\u635f\u5931";
	public static String expLabel = "\u7ecf\u9a8c";
	public static String goldLabel = "\u91d1\u94b1";
	public static String scoreLabel = "\u79ef\u5206";
	public static String ratingLabel = "\u8bc4\u4ef7";
	public static String continueHint = "\u6309 0 \u952e\u7ee7\u7eed";
	public static String[] trainingOptions = { "\u5347\u7ea7\u4e86\uff01", "\u8bf7\u9009\u62e9\u8981\u63d0\u5347\u7684\u5c5e\u6027\uff1a",
			"\u4f53\u8d28 +1", "\u529b\u91cf +1", "\u667a\u529b +1", "\u654f\u6377 +1" };
	public static String trainingTitle = "\u8bad\u7ec3";
	public static String trainingNote = "\u786e\u8ba4\u952e\u542f\u52a8\u5149\u6807\uff0c\u518d\u6309\u4e00\u6b21\u505c\u5728\u4eae\u533a\u5185\u5373\u6210\u529f\u3002";
	public static String bagHeader = "\u80cc\u5305";
	public static String shopHeader = "\u5546\u5e97";
	public static String bagFullText = "\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86!";
	public static String noMoneyText = "\u91d1\u94b1\u4e0d\u8db3!";
	public static String tradeDoneText = "\u4ea4\u6613\u6210\u529f\uff01";
	public static String confirmTradeText = "\u786e\u5b9a\u8981\u4ea4\u6613\u5417\uff1f";
	public static String leaveTradeText = "\u786e\u5b9a\u8981\u79bb\u5f00\u5417\uff1f";
	public static String[] shopTabs = { "\u4e50\u5e01\u793c\u5305", "\u5feb\u901f\u5347\u7ea7", "\u9053\u5177\u5546\u5e97" };
	public static String[] shopTexts = { "",
			"\u6fc0\u6d3b\u6b63\u7248\u6e38\u620f\uff0c\u83b7\u5f97 2000 \u91d1\u5e01\u3002",
			"\u8d2d\u4e70 200 \u4e50\u5e01\u3002", "\u7acb\u5373\u63d0\u5347\u4e00\u7ea7\u3002",
			"\u8d2d\u4e70\u590d\u6d3b\u77f3 4 \u4e2a\u3002" };
	public static String trialText = "\u8bd5\u73a9\u7ed3\u675f\uff0c\u53d1\u9001\u4e24\u6761\u77ed\u4fe1\u6fc0\u6d3b\u6b63\u7248\u6e38\u620f\u3002";
	public static String[] smsResultTexts = { "", "\u6fc0\u6d3b\u6210\u529f\uff01", "\u8d2d\u4e70\u4e50\u5e01\u6210\u529f\uff01",
			"\u5347\u7ea7\u6210\u529f\uff01", "\u8d2d\u4e70\u590d\u6d3b\u77f3\u6210\u529f\uff01" };
	public static String[] optionTitles = { "\u6280\u80fd", "\u7269\u54c1", "\u9635\u578b" };
	public static String optionNameLabel = "\u540d\u79f0\uff1a";
	public static String optionDescLabel = "\u8bf4\u660e\uff1a";
	public static String optionCountLabel = "\u6570\u91cf\uff1a";
	public static String optionHint = "\u786e\u5b9a\u952e\u4f7f\u7528";

	// clears what one game session leaves behind and makes the first stat roll
	public static void resetSession() {
		playerName = "";
		// Each row gets its rolled value in column 2 from randomRange over columns 0 and 1, so the
		// first four stats are drawn between 5 and 10 and luck between 1 and 5; the bounds
		// themselves are left alone.
		for (int i = 0; i < rolledStats.length; i++)
			rolledStats[i][2] = GraphicsUtil.randomRange(rolledStats[i][0], rolledStats[i][1]);
		for (int i = 0; i < guideFlags.length; i++)
			guideFlags[i] = 0;
		// Only column 1 is cleared; column 0 of each row keeps what it had.
		for (int i = 0; i < taskFlags.length; i++)
			taskFlags[i][1] = 0;
		// The counters below return to 0, but currentUnit, recruitType, recruitLevel, shopType,
		// the spawn point and the option fields are not touched here and carry over into the next
		// session.
		progressMain = 0;
		progressSide = 0;
		progressExtra = 0;
		guideStep = 0;
		saveNote = "";
		battleResult = 0;
		levelUpFlag = 0;
		arrowCount = 0;
		tradeDialog = 0;
		pendingRefresh = 0;
		// These two become null, unlike the other strings here, which reset to ""; currentText and
		// the four result value strings keep their last text.
		itemTitle = null;
		itemDescription = null;
	}
}
