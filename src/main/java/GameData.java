/*
 * Central controller of a MIDP game. initialize loads the text tables, images and animation sheets
 * into ScreenConfig statics and builds the UI panels. After that, handleKey and render are the
 * entry points, and both branch on the short state number. setState switches screens and runs
 * per-state setup, while beginTransition passes through the loading state 17 before going on to
 * ScreenConfig.nextState. Progress is kept in record stores: the first store holds settings shared
 * by all slots, written by saveProgress and read by loadProgress. The other four hold whole games,
 * written by saveToSlot and read back by startSession(1) in exactly the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Owns the current GameState in player and shares Music, AchievementTracker and SaveData through
 * statics. These statics are assigned only in initialize, so every other method assumes initialize
 * has already run.
 */
final class GameData {
	/**
	 * Only checked after creation and handed to each new GameState.
	 */
	private GraphicsUtil graphics;
	public static Music music;
	public GameState player;
	public static AchievementTracker achievements;
	public UiMenu ui;
	public TrainingPanel training;
	public InfoPanel infoPanel;
	public FishingGame fishing;
	public ParticleSystem weather;
	/**
	 * Current screen number that handleKey and render dispatch on. Some transitions assign it
	 * directly so that the setup in setState is skipped.
	 */
	public short state = 0;
	/**
	 * Zero-based save-slot cursor; the slot number used for record stores is selected + 1. In the
	 * load list (state 9) it ranges 0..3, and in the save list (state 11) only 0..2, so the fourth
	 * slot is written only by saveToSlot(4).
	 */
	public int selected = 0;
	/**
	 * Training choice 0..3 in state 15. Render highlights trainingOptions[trainIndex + 2], and
	 * confirm raises stats[19 + trainIndex] of the current unit.
	 */
	private int trainIndex = 0;
	/**
	 * Trade-grid cursor with columns 0..9 and rows 0..2 (next field). The slot index is row * 10 +
	 * col, so row 2, column 3 gives slot 23. setState(25) resets both to 0.
	 */
	private int cursorCol;
	private int cursorRow;
	public static SaveData saveData;
	/**
	 * Gates the battle-result screen. Rows appear once it passes 20, 30 and so on, and key 0
	 * replays only once it is at least 90. Nothing in this class advances it.
	 */
	public int resultTimer = 0;
	/**
	 * shopTab 0..2 selects the tab list entry. shopFocus is 0 while on the tabs and 1 inside the
	 * item grid of tab 2. shopCol 0..3 and shopRow 0..2 pick a grid cell as shopRow * 4 + shopCol;
	 * for example, row 1, column 2 gives cell 6.
	 */
	private int shopTab = 0;
	private int shopFocus;
	private int shopCol = 0;
	private int shopRow = 0;
	/**
	 * Y positions of the three shop tab labels, also used for the tab cursor.
	 */
	private int[] rowY = new int[] { 80, 110, 140 };
	/**
	 * Twelve item ids sold for coins in shop tab 2, indexed by cell number. Each price is read
	 * from itemDefs[id][7] at purchase time.
	 */
	private int[] itemIds = new int[] { 164, 165, 40, 166, 169, 159, 158, 123,
			112, 111, 167, 168 };
	/**
	 * Screen x,y of each of the 12 shop icons, in the same cell order as itemIds. There are four
	 * columns 40 px apart and three rows 40 px apart, so cell 6 is drawn at (270, 80).
	 */
	private int[][] cellPositions = new int[][] { { 190, 40 }, { 230, 40 },
			{ 270, 40 }, { 310, 40 }, { 190, 80 }, { 230, 80 }, { 270, 80 },
			{ 310, 80 }, { 190, 120 }, { 230, 120 }, { 270, 120 },
			{ 310, 120 } };
	/**
	 * Layout of the lower trade grid (bags[1], 6 rows by 10 columns): [0],[1] origin x,y; [2],[3]
	 * cursor width and height; [4] column step; [5] row step. Cell 13 (column 3, row 1) lands at x
	 * = 11 + 3 * 22 = 77, y = 173 + 22 = 195.
	 */
	private int[] bottomGridLayout = new int[] { 11, 173, 20, 20, 22, 22 };
	/**
	 * Same layout for the upper trade grid (bags[0], 3 rows by 10 columns), starting at y = 24.
	 */
	private int[] topGridLayout = new int[] { 11, 24, 20, 20, 22, 22 };
	/**
	 * Index 0 is the store for shared settings, and indices 1..4 are the game save slots that
	 * saveToSlot and startSession address by slot number.
	 */
	private String[] rmsNames = new String[] { "GTSHJ_YF0", "GTSHJ_YF1",
			"GTSHJ_YF2", "GTSHJ_YF3", "GTSHJ_YF4" };

	/**
	 * Order matters here. music and achievements are created before anything that can reach them.
	 * Text tables come before images. The effect sheets below reuse heroImage and heroImage2, so
	 * those must be loaded first. saveData is created just before loadProgress fills it from the
	 * shared record.
	 */
	public final void initialize() {
		graphics = new GraphicsUtil();
		music = new Music();
		music.initAudio();
		achievements = new AchievementTracker();

		// Always true, since graphics was just assigned. Fields 1..4 of the split config become
		// screen width, screen height and canvas offsets; Integer.valueOf throws if any of them is
		// not numeric.
		if (graphics != null) {
			// readTextFile leaves its result in GraphicsUtil.textBuffer, so every table below
			// reads a file and then splits that buffer straight away. Swapping the order of a read
			// and its split would parse the wrong file.
			GraphicsUtil.readTextFile("/sys/def.pp");
			ScreenConfig.screenWidth = Integer.valueOf((GraphicsUtil.configValues = GraphicsUtil
					.splitConfig(GraphicsUtil.textBuffer))[1]);
			ScreenConfig.screenHeight = Integer.valueOf(GraphicsUtil.configValues[2]);
			ScreenConfig.canvasOffsetX = Integer.valueOf(GraphicsUtil.configValues[3]);
			ScreenConfig.canvasOffsetY = Integer.valueOf(GraphicsUtil.configValues[4]);
		}

		// Help and about use the returned text directly rather than textBuffer.
		ScreenConfig.helpText = GraphicsUtil.readTextFile("/sys/he.pp");
		ScreenConfig.aboutText = GraphicsUtil.readTextFile("/sys/ab.pp");
		GraphicsUtil.readTextFile("/db/item");
		ScreenConfig.itemNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/itemnote");
		ScreenConfig.itemNotes = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/npc");
		ScreenConfig.npcNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/skill");
		ScreenConfig.skillNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/skillnote");
		ScreenConfig.skillNotes = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/skillcond");
		ScreenConfig.skillConditions = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/sence");
		ScreenConfig.sceneNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/power");
		GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/chat");
		ScreenConfig.chatTexts = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/tip");
		ScreenConfig.tips = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/miss");
		ScreenConfig.missionNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/missnote");
		ScreenConfig.missionNotes = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/achm");
		ScreenConfig.achievementNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/achmnote");
		ScreenConfig.achievementNotes = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/fmt");
		ScreenConfig.formationNames = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		GraphicsUtil.readTextFile("/db/fmtnote");
		ScreenConfig.formationNotes = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);
		ScreenConfig.heroImage = GraphicsUtil.loadImage("/man/gy"
				+ ScreenConfig.imageExt);
		ScreenConfig.heroImage2 = GraphicsUtil.loadImage("/man/gy2"
				+ ScreenConfig.imageExt);
		ScreenConfig.itemIcons = GraphicsUtil.loadImage("/pic/items"
				+ ScreenConfig.imageExt);
		ScreenConfig.mapImage = GraphicsUtil.loadImage("/pic/map"
				+ ScreenConfig.imageExt);
		// Unlike the images above, this one uses a fixed .png name instead of
		// ScreenConfig.imageExt.
		ScreenConfig.itemSlot = GraphicsUtil.loadImage("/pic/itic.png");

		ScreenConfig.numImage0 = GraphicsUtil.loadImage("/pic/num0.png");
		ScreenConfig.numImage1 = GraphicsUtil.loadImage("/pic/num1.png");
		ScreenConfig.numImage2 = GraphicsUtil.loadImage("/pic/num2.png");
		ScreenConfig.numImage3 = GraphicsUtil.loadImage("/pic/num3.png");
		ScreenConfig.numImage4 = GraphicsUtil.loadImage("/pic/num4.png");
		ScreenConfig.numImage5 = GraphicsUtil.loadImage("/pic/num5.png");
		ScreenConfig.numImage6 = GraphicsUtil.loadImage("/pic/num6.png");
		ScreenConfig.numImage11 = GraphicsUtil.loadImage("/pic/num11.png");
		ScreenConfig.numImage12 = GraphicsUtil.loadImage("/pic/num12.png");
		ScreenConfig.shadowImage = GraphicsUtil.loadImage("/pic/shadow.png");

		GraphicsUtil.loadImage("/pic/lvup.png");
		ScreenConfig.winImage = GraphicsUtil.loadImage("/pic/fwin.png");
		ScreenConfig.loseImage = GraphicsUtil.loadImage("/pic/flost.png");
		ScreenConfig.starImage = GraphicsUtil.loadImage("/pic/fstar.png");
		ScreenConfig.lockBarImage = GraphicsUtil.loadImage("/pic/lockbar.png");
		ScreenConfig.lockCursorImage = GraphicsUtil.loadImage("/pic/lockcur.png");
		ScreenConfig.missionDoneImage = GraphicsUtil.loadImage("/pic/misscmp.png");
		ScreenConfig.rolePanelImage = GraphicsUtil.loadImage("/pic/padrole.png");
		ScreenConfig.lifeBarImage = GraphicsUtil.loadImage("/pic/barlf.png");
		ScreenConfig.manaBarImage = GraphicsUtil.loadImage("/pic/barma.png");

		GraphicsUtil.loadImage("/pic/MissOver.png");
		GraphicsUtil.loadImage("/pic/MissObj.png");
		ScreenConfig.dodgeImage = GraphicsUtil.loadImage("/pic/shanbi.png");
		ScreenConfig.critImage = GraphicsUtil.loadImage("/pic/baoji.png");
		ScreenConfig.objectImage = GraphicsUtil.loadImage("/pic/obj.png");
		ScreenConfig.hrpImage = GraphicsUtil.loadImage("/pic/hrp.png");

		ScreenConfig.fightImage0 = GraphicsUtil.loadImage("/pic/f0.png");
		ScreenConfig.fightImage1 = GraphicsUtil.loadImage("/pic/f1.png");

		ScreenConfig.keyboardBackImage = GraphicsUtil.loadImage("/pic/kb.png");
		ScreenConfig.roleFlagImage = GraphicsUtil.loadImage("/pic/roleflag.png");

		// Skill icons 0..49 are loaded from files named by their index plus the image extension.
		ScreenConfig.skillIcons = new Image[50];
		for (int i = 0; i < ScreenConfig.skillIcons.length; i++) {
			ScreenConfig.skillIcons[i] = GraphicsUtil.loadImage("/skill/"
					+ String.valueOf(i) + ScreenConfig.imageExt);
		}

		// Only entries 1..10 are filled; index 0 and 11..19 stay null, so callers must use indices
		// within 1..10. Soldier sheets below follow the same rule with 1..4 of 10.
		ScreenConfig.heroAnimations = new SpriteSheet[20];
		ScreenConfig.heroAnimations[1] = new SpriteSheet();
		ScreenConfig.heroAnimations[1].load("/man/XD1.anu");
		ScreenConfig.heroAnimations[2] = new SpriteSheet();
		ScreenConfig.heroAnimations[2].load("/man/XD2.anu");
		ScreenConfig.heroAnimations[3] = new SpriteSheet();
		ScreenConfig.heroAnimations[3].load("/man/XD3.anu");
		ScreenConfig.heroAnimations[4] = new SpriteSheet();
		ScreenConfig.heroAnimations[4].load("/man/XD4.anu");
		ScreenConfig.heroAnimations[5] = new SpriteSheet();
		ScreenConfig.heroAnimations[5].load("/man/XD5.anu");
		ScreenConfig.heroAnimations[6] = new SpriteSheet();
		ScreenConfig.heroAnimations[6].load("/man/XD6.anu");
		ScreenConfig.heroAnimations[7] = new SpriteSheet();
		ScreenConfig.heroAnimations[7].load("/man/XD7.anu");
		ScreenConfig.heroAnimations[8] = new SpriteSheet();
		ScreenConfig.heroAnimations[8].load("/man/XD8.anu");
		ScreenConfig.heroAnimations[9] = new SpriteSheet();
		ScreenConfig.heroAnimations[9].load("/man/XD9.anu");
		ScreenConfig.heroAnimations[10] = new SpriteSheet();
		ScreenConfig.heroAnimations[10].load("/man/XD10.anu");

		ScreenConfig.soldierAnimations = new SpriteSheet[10];
		ScreenConfig.soldierAnimations[1] = new SpriteSheet();
		ScreenConfig.soldierAnimations[1].load("/man/ZD1.anu");
		ScreenConfig.soldierAnimations[2] = new SpriteSheet();
		ScreenConfig.soldierAnimations[2].load("/man/ZD2.anu");
		ScreenConfig.soldierAnimations[3] = new SpriteSheet();
		ScreenConfig.soldierAnimations[3].load("/man/ZD3.anu");
		ScreenConfig.soldierAnimations[4] = new SpriteSheet();
		ScreenConfig.soldierAnimations[4].load("/man/ZD4.anu");

		// These image caches are only allocated here, empty, with fixed capacities.
		ScreenConfig.npcImages = new Image[100];
		ScreenConfig.skillImages = new Image[50];
		ScreenConfig.heroImages = new Image[100];
		ScreenConfig.soldierImages = new Image[100];
		ScreenConfig.effectImages = new Image[50];
		ScreenConfig.iconImages = new Image[20];

		// Both effect sheets take an already-loaded hero image as their image 0 instead of loading
		// their own.
		ScreenConfig.attackEffect = new SpriteSheet();
		ScreenConfig.attackEffect.load("/man/EffAttack.anu");
		ScreenConfig.attackEffect.setImage(0, ScreenConfig.heroImage);
		ScreenConfig.npcWarEffect = new SpriteSheet();
		ScreenConfig.npcWarEffect.load("/man/EffNpcWar.anu");
		ScreenConfig.npcWarEffect.setImage(0, ScreenConfig.heroImage2);

		// The three skill animations share one image and use indices 1..3; index 0 stays null.
		// drawOptionsPanel paints skillSprites[optionType], so optionType must stay in 1..3 when
		// that dialog is shown.
		ScreenConfig.skillAnimImage = GraphicsUtil.loadImage("/anim/skillanim.png");
		ScreenConfig.skillAnimations = new SpriteSheet[4];
		ScreenConfig.skillAnimations[1] = new SpriteSheet();
		ScreenConfig.skillAnimations[1].load("/anim/skillZZ.anu");
		ScreenConfig.skillAnimations[1].setImage(0, ScreenConfig.skillAnimImage);
		ScreenConfig.skillAnimations[2] = new SpriteSheet();
		ScreenConfig.skillAnimations[2].load("/anim/skillQH.anu");
		ScreenConfig.skillAnimations[2].setImage(0, ScreenConfig.skillAnimImage);
		ScreenConfig.skillAnimations[3] = new SpriteSheet();
		ScreenConfig.skillAnimations[3].load("/anim/skillZY.anu");
		ScreenConfig.skillAnimations[3].setImage(0, ScreenConfig.skillAnimImage);
		ScreenConfig.skillSprites = new Sprite[4];
		ScreenConfig.skillSprites[1] = new Sprite(ScreenConfig.skillAnimations[1]);
		ScreenConfig.skillSprites[1].setAnimation(0);
		ScreenConfig.skillSprites[2] = new Sprite(ScreenConfig.skillAnimations[2]);
		ScreenConfig.skillSprites[2].setAnimation(0);
		ScreenConfig.skillSprites[3] = new Sprite(ScreenConfig.skillAnimations[3]);
		ScreenConfig.skillSprites[3].setAnimation(0);

		// UiMenu receives this instance so it can reach back into the game data.
		ui = new UiMenu();
		ui.init(this, "/sys/uidesign.anu", "/sys/uidesign.png");

		training = new TrainingPanel();

		infoPanel = new InfoPanel();

		fishing = new FishingGame("/anim/yu.anu", "/anim/yu.png");

		weather = new ParticleSystem("/sys/pa.png");

		// State 1 shows logo and splash according to frameCounter before the title screen.
		setState((short) 1);
		saveData = new SaveData();
		loadProgress();
	}

	/**
	 * Loads the definition tables lazily, once per process. Each table is loaded only while still
	 * null, so new games and loaded games started later reuse the first copy. Note that loading a
	 * slot overwrites powerDefs and column 10 of sceneDefs in place.
	 */
	private static void loadDefinitions() {
		if (ScreenConfig.npcDefs == null) {
			ScreenConfig.npcDefs = ResourceLoader.loadTable("/db/NpcDef.dat");
			// One entry longer than npcDefs.
			ScreenConfig.npcStates = new int[ScreenConfig.npcDefs.length + 1];
		}
		if (ScreenConfig.sceneDefs == null) {
			ScreenConfig.sceneDefs = ResourceLoader.loadTable("/db/SenceDef.dat");
		}
		if (ScreenConfig.skillDefs == null) {
			ScreenConfig.skillDefs = ResourceLoader.loadTable("/db/SkillDef.dat");
		}
		if (ScreenConfig.powerDefs == null) {
			ScreenConfig.powerDefs = ResourceLoader.loadTable("/db/PowerDef.dat");
		}
		if (ScreenConfig.itemDefs == null) {
			ScreenConfig.itemDefs = ResourceLoader.loadTable("/db/ItemDef.dat");
		}
		// Index 0 of both 16-entry arrays keeps its zero-filled 15 by 15 grid. Entries 1..15 are
		// replaced by the grids from the matching numbered FT and FS files.
		if (ScreenConfig.formationTargets == null || ScreenConfig.formationSlots == null) {
			ScreenConfig.formationTargets = new byte[16][15][15];
			ScreenConfig.formationSlots = new byte[16][15][15];
			int i = 1;
			while (i <= 15) {
				ScreenConfig.formationTargets[i] = ResourceLoader
						.loadByteGrid("/db/FT" + String.valueOf(i) + ".fmt");
				ScreenConfig.formationSlots[i] = ResourceLoader
						.loadByteGrid("/db/FS" + String.valueOf(i) + ".fmt");
				i = i + 1;
			}
		}
	}

	// Keys 5 and 16 confirm, 12/13 move horizontally, 14/15 vertically,
	// 17 and 19 are the soft keys.
	public final void handleKey(int key) {

		// Dispatch is by key first and then by state. Keys with no case, or states with no case
		// under a key, do nothing.
		switch (key) {
		case 0:
			// Key 0 on the field with no story running opens the map (state 20) and sets guide
			// flag 16.
			if (state == 18 && !player.story.isRunning()) {
				state = 20;
				ScreenConfig.guideFlags[16] = 1;
			}
			// Once the result screen has counted to 90, a result of 2 or 3 is multiplied by ten (2
			// becomes 20, 3 becomes 30) before replayBattle runs.
			if (state == 14 && resultTimer >= 90
					&& (ScreenConfig.battleResult == 2 || ScreenConfig.battleResult == 3)) {
				ScreenConfig.battleResult *= 10;
				player.replayBattle();
			}
			break;
		case 1:
			// Keys 1..3 in battle clear both action-pad flags; key 2 also casts the hero's skill
			// and sets guide flag 11.
			if (state == 19) {
				ScreenConfig.actionPressed = 0;
				ScreenConfig.actionHeld = 0;
			}
			break;
		case 2:
			if (state == 19) {
				player.battle.castSkill(player.hero);
				ScreenConfig.actionPressed = 0;
				ScreenConfig.actionHeld = 0;
				ScreenConfig.guideFlags[11] = 1;
			}
			break;
		case 3:
			if (state == 19) {
				ScreenConfig.actionPressed = 0;
				ScreenConfig.actionHeld = 0;
			}
			break;
		case 4:
			break;
		case 5:
		case 16:
			// An open billing dialog or a finished SMS result box takes this press first. It is
			// dismissed, and the state's own handler does not run for this key.
			if (Billing.dialogState > 0) {
				Billing.dialogState = 0;
				music.playTrack(music.currentTrack);
				break;
			}
			if (ScreenConfig.smsState == 2) {
				ScreenConfig.smsState = 0;
				break;
			}
			switch (state) {
			case 2:
				// Main-menu choice by menuIndex. Index 0 starts a new game and 1 opens the load
				// list; the others open fixed pages or states.
				switch (ScreenConfig.menuIndex) {
				case 0:
					startSession(0);
					break;
				case 1:
					setState((short) 9);
					break;
				case 2:
					Billing.service.openPage(1, 10);
					break;
				case 3:
					Billing.service.openPage(1, 12);
					break;
				case 4:
					setState((short) 5);
					break;
				case 5:
					setState((short) 3);
					break;
				case 6:
					setState((short) 7);
					break;
				case 7:
					setState((short) 36);
					break;
				case 8:
					setState((short) 16);
					break;
				default:
					break;
				}
				break;
			case 9:
				// Column 1 of a slot row is its used flag, which saveToSlot sets to 1. An empty
				// slot shows the state-10 message instead of loading.
				if (saveData.slots[selected][1] == 0) {
					setState((short) 10);
					break;
				}
				startSession(1);
				break;
			case 10:
				setState((short) 9);
				break;
			case 11:
				// An empty slot is written at once. An occupied one goes to the overwrite prompt
				// in state 12, where key 17 saves it.
				if (saveData.slots[selected][1] == 0) {
					saveToSlot(selected + 1);
					setState((short) 13);
					break;
				}
				setState((short) 12);
				break;
			case 13:
				state = 40;
				break;
			case 15:
				// Raises one of stats[19..22] of the current unit and recomputes stats. Choices 0
				// and 2 then copy the recomputed stats[44] and stats[45] into stats[34] and
				// stats[35], the same pair the revive code copies.
				if (trainIndex == 0) {
					player.npcs[ScreenConfig.currentUnit].stats[19]++;
					GameState.refreshStats(player.npcs[ScreenConfig.currentUnit]);
					player.npcs[ScreenConfig.currentUnit].stats[34] = player.npcs[ScreenConfig.currentUnit].stats[44];
				} else if (trainIndex == 1) {
					player.npcs[ScreenConfig.currentUnit].stats[20]++;
					GameState.refreshStats(player.npcs[ScreenConfig.currentUnit]);
				} else if (trainIndex == 2) {
					player.npcs[ScreenConfig.currentUnit].stats[21]++;
					GameState.refreshStats(player.npcs[ScreenConfig.currentUnit]);
					player.npcs[ScreenConfig.currentUnit].stats[35] = player.npcs[ScreenConfig.currentUnit].stats[45];
				} else if (trainIndex == 3) {
					player.npcs[ScreenConfig.currentUnit].stats[22]++;
					GameState.refreshStats(player.npcs[ScreenConfig.currentUnit]);
				}
				setState((short) 18);
				break;
			case 18:
				if (player.story.isRunning()) {
					player.story.onKeyPressed(key);
					break;
				}
				player.interact();
				break;
			case 19:
				// In command mode, confirm only closes the command panel. Otherwise the leader
				// fires. When gear[36] is 4 or 9, each shot costs one arrowCount, and at zero an
				// alert is shown and nothing is fired.
				if (player.battle.commandMode) {
					player.battle.closeCommand();
					player.battle.commandMode = false;
					break;
				}
				if (player.battle.leader.gear[36] != 4 && player.battle.leader.gear[36] != 9) {
					player.battle.fire(player.battle.leader);
					break;
				}
				if (ScreenConfig.arrowCount <= 0) {
					GraphicsUtil.showAlert("\u6ca1\u6709\u7bad\u4e86\uff01");
					break;
				}
				ScreenConfig.arrowCount--;
				player.battle.fire(player.battle.leader);
				break;
			case 21: {
				int result;

				// editText(4) returns 1 when the entry is accepted. The name goes into
				// npcNames[19], the same id createHero(19) uses on leaving state 32. Results 2 and
				// 3 only show alerts and keep the editor open.
				if ((result = GraphicsUtil.editText(4)) == 1) {
					ScreenConfig.npcNames[19] = GraphicsUtil.inputText;
					ScreenConfig.playerName = GraphicsUtil.inputText;
					setState((short) 32);
					GraphicsUtil.closeTextEditor();

					System.gc();
				} else if (result == 2) {
					GraphicsUtil.showAlert("\u4e0d\u80fd\u8f93\u5165\u518d\u591a\u5b57\u4e86");
				} else if (result == 3) {
					GraphicsUtil.showAlert("\u81f3\u5c11\u8981\u8f93\u5165\u4e00\u4e2a\u5b57");
				}

				break;
			}
			case 22:
				ui.select();
				break;
			case 23:
				// Each press advances the current row from 0 to 1, which also sets speed to 32,
				// and then from 1 to 2. A row already at 2 is not changed.
				if (training.states[training.row] == 0) {
					training.states[training.row] = 1;
					training.speed = 32;
				} else {
					if (training.states[training.row] == 1) {
						training.states[training.row] = 2;
					}
				}
				break;
			case 24:
				infoPanel.confirm();
				break;
			case 25:
				// Moves one unit of the item under the cursor from bags[0] into bags[1] and
				// subtracts its price from balance. Two buys priced 30 and 50 leave balance at
				// -80. Nothing is committed until the trade is confirmed with key 17. Code 2
				// (empty slot) shows no alert and falls through to the item info.
				if (ScreenConfig.tradeDialog == 0) {
					Inventory inv = player.trade;
					int slot = cursorCol + cursorRow * 10;
					int code;
					int i;

					if ((i = inv.bags[0].itemAt(slot)) == 0) {
						code = 2;
					} else if (inv.bags[1].isFull()) {
						code = 1;
					} else {
						boolean stackable = ItemBag.isStackable(i);
						int price = inv.bags[0].priceAt(slot);

						// A stackable item loses one from its stack in place. Any other item is
						// cleared from its slot, because only one unit can be there.
						if (stackable) {
							inv.bags[1].addItems(i, 1);
							inv.bags[0].removeAt(slot, 1);
						} else {
							inv.bags[1].addItems(i, 1);
							inv.bags[0].clearSlot(slot);
						}
						inv.balance -= price;
						code = 0;
					}
					if (code == 1) {
						GraphicsUtil.showAlert(ScreenConfig.bagFullText);
						break;
					}
					GameState.showItemInfo(player.trade.bags[0].itemAt(cursorRow
							* 10 + cursorCol), 0);
				}
				break;
			case 27:
				// The recruit panel returns 1 when its dialog closes. Soldiers are added only if
				// the chosen count is above zero, but the game returns to state 18 either way.
				if (player.recruitPanel.handleKey(key) == 1) {
					if (player.recruitPanel.value > 0) {
						player.recruit(ScreenConfig.recruitType, ScreenConfig.recruitLevel,
								player.recruitPanel.value);
						GraphicsUtil.showNotice("\u6210\u529f\u62db\u52df\u58eb\u5175\uff01");
					}
					setState((short) 18);
				}
				break;
			case 28:
			case 29:
			case 30:
				if (ScreenConfig.optionDialog == 0) {
					ScreenConfig.optionDialog = 1;
				}
				break;
			case 32:
				// Each rolledStats row holds a [0] low bound, a [1] high bound and a [2] rolled
				// value; confirm rerolls all five values within their bounds.
				for (int i = 0; i < ScreenConfig.rolledStats.length; i++) {
					ScreenConfig.rolledStats[i][2] = GraphicsUtil.randomRange(
							ScreenConfig.rolledStats[i][0], ScreenConfig.rolledStats[i][1]);
				}
				break;
			case 37:
				if (shopTab == 2 && shopFocus == 0) {
					shopFocus = 1;
				}
				break;
			case 43:
				// Both confirm keys reach the fishing screen as key 5.
				fishing.press(5);
				break;
			default:
				break;
			}
			break;
		case 6:
			break;
		case 7:
			if (state == 19) {
				// Keys 7, 8 and 9 in battle use hero skill slots 1, 2 and 3.
				player.battle.useSkill(player.hero, 1);
			}
			break;
		case 8:
			if (state == 19) {
				player.battle.useSkill(player.hero, 2);
			}
			break;
		case 9:
			if (state == 19) {
				player.battle.useSkill(player.hero, 3);
			}
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			switch (state) {
			case 2:
				// The menu wraps: moving left from 0 goes to menuLast, and moving right past
				// menuLast goes back to 0.
				if (--ScreenConfig.menuIndex < 0) {
					ScreenConfig.menuIndex = ScreenConfig.menuLast;
				}
				break;
			case 5:
			case 6:
				music.adjustVolume(-1);
				break;
			case 18:
				break;
			case 19:
				// Orders stay within 0..2 for the selected order index.
				if (player.battle.commandMode
						&& player.battle.orders[player.battle.orderIndex] > 0) {
					player.battle.orders[player.battle.orderIndex]--;
				}
				break;
			case 20:
				// The map steps 10 px left while its right edge would still pass the screen edge.
				// For a 400 px map on a 360 px screen it stops at -50, because -50 + 10 + 400 is
				// not greater than 360. The right key only steps back toward 0.
				if (player.mapOffsetX + 10 + ScreenConfig.mapImage.getWidth() > ScreenConfig.screenWidth) {
					player.mapOffsetX -= 10;
				}
				break;
			case 21:
				// The four direction keys pass 2, 3, 0 and 1 (left, right, up, down) to the name
				// editor.
				GraphicsUtil.editText(2);
				break;
			case 22:
				ui.moveLeft();
				break;
			case 25:
				if (ScreenConfig.tradeDialog == 0) {
					// The cursor column is clamped to 0..9, and every move refreshes the info line
					// from the shop-side bag.
					if (cursorCol > 0) {
						cursorCol--;
					}
					GameState.showItemInfo(player.trade.bags[0].itemAt(cursorRow
							* 10 + cursorCol), 0);
				}
				break;
			case 27:
				player.recruitPanel.handleKey(key);
				break;
			case 37:
				if (shopFocus == 1 && shopCol > 0) {
					shopCol--;
				}
				break;
			default:
				break;
			}
			break;
		case 13:
			switch (state) {
			case 2:
				if (++ScreenConfig.menuIndex > ScreenConfig.menuLast) {
					ScreenConfig.menuIndex = 0;
				}
				break;
			case 5:
			case 6:
				music.adjustVolume(1);
				break;
			case 18:
				break;
			case 19:
				if (player.battle.commandMode
						&& player.battle.orders[player.battle.orderIndex] < 2) {
					player.battle.orders[player.battle.orderIndex]++;
				}
				break;
			case 20:
				if (player.mapOffsetX < 0) {
					player.mapOffsetX += 10;
				}
				break;
			case 21:
				GraphicsUtil.editText(3);
				break;
			case 22:
				ui.moveRight();
				break;
			case 25:
				if (ScreenConfig.tradeDialog == 0) {
					if (cursorCol < 9) {
						cursorCol++;
					}
					GameState.showItemInfo(player.trade.bags[0].itemAt(cursorRow
							* 10 + cursorCol), 0);
				}
				break;
			case 27:
				player.recruitPanel.handleKey(key);
				break;
			case 37:
				if (shopFocus == 1 && shopCol < 3) {
					shopCol++;
				}
				break;
			default:
				break;
			}
			break;
		case 14:
			switch (state) {
			case 3:
			case 4:
			case 7:
				// Text pages scroll with -1 for the up key and -2 for the down key.
				GraphicsUtil.scrollText(-1);
				break;
			case 9:
			case 11:
				if (selected > 0) {
					selected--;
				}
				break;
			case 15:
				if (trainIndex > 0) {
					trainIndex--;
				}
				break;
			case 18:
				if (player.story.isRunning()) {
					player.story.onKeyPressed(key);
				}
				break;
			case 19:
				if (player.battle.commandMode && player.battle.orderIndex > 0) {
					player.battle.orderIndex--;
				}
				break;
			case 20:
				if (player.mapOffsetY + 10 + ScreenConfig.mapImage.getHeight() > ScreenConfig.screenHeight) {
					player.mapOffsetY -= 10;
				}
				break;
			case 21:
				GraphicsUtil.editText(0);
				break;
			case 22:
				ui.moveUp();
				break;
			case 25:
				if (ScreenConfig.tradeDialog == 0) {
					if (cursorRow > 0) {
						cursorRow--;
					}
					GameState.showItemInfo(player.trade.bags[0].itemAt(cursorRow
							* 10 + cursorCol), 0);
				}
				break;
			case 27:
				player.recruitPanel.handleKey(key);
				break;
			case 28:
			case 29:
			case 30:
				// refreshOptions runs on every up or down press, even when the index did not move
				// or a dialog is open.
				if (ScreenConfig.optionDialog == 0 && ScreenConfig.optionIndex > 0) {
					ScreenConfig.optionIndex--;
				}
				player.refreshOptions();
				break;
			case 37:
				if (shopFocus == 0 && shopTab > 0) {
					shopTab--;
				}
				if (shopFocus == 1 && shopRow > 0) {
					shopRow--;
				}
				break;
			default:
				break;
			}
			break;
		case 15:
			switch (state) {
			case 3:
			case 4:
			case 7:
				GraphicsUtil.scrollText(-2);
				break;
			case 9:
				// The load list allows slots 0..3; the save list below allows only 0..2.
				if (selected < 3) {
					selected++;
				}
				break;
			case 11:
				if (selected < 2) {
					selected++;
				}
				break;
			case 15:
				if (trainIndex < 3) {
					trainIndex++;
				}
				break;
			case 18:
				if (player.story.isRunning()) {
					player.story.onKeyPressed(key);
				}
				break;
			case 19:
				if (player.battle.commandMode && player.battle.orderIndex < 3) {
					player.battle.orderIndex++;
				}
				break;
			case 20:
				if (player.mapOffsetY < 0) {
					player.mapOffsetY += 10;
				}
				break;
			case 21:
				GraphicsUtil.editText(1);
				break;
			case 22:
				ui.moveDown();
				break;
			case 25:
				if (ScreenConfig.tradeDialog == 0) {
					if (cursorRow < 2) {
						cursorRow++;
					}
					GameState.showItemInfo(player.trade.bags[0].itemAt(cursorRow
							* 10 + cursorCol), 0);
				}
				break;
			case 27:
				player.recruitPanel.handleKey(key);
				break;
			case 28:
			case 29:
			case 30:
				if (ScreenConfig.optionDialog == 0
						&& ScreenConfig.optionIndex < ScreenConfig.optionList.length - 1) {
					ScreenConfig.optionIndex++;
				}
				player.refreshOptions();
				break;
			case 37:
				if (shopFocus == 0 && shopTab < 2) {
					shopTab++;
				}
				if (shopFocus == 1 && shopRow < 2) {
					shopRow++;
				}
				break;
			default:
				break;
			}
			break;
		case 17:
			if (Billing.dialogState > 0) {
				Billing.dialogState = 0;
				music.playTrack(music.currentTrack);
				break;
			}
			if (ScreenConfig.smsState == 2) {
				ScreenConfig.smsState = 0;
				break;
			}
			switch (state) {
			case 0:
				// The title screen goes to the menu on either soft key. Key 17 first calls
				// adjustVolume(5), and key 19 calls adjustVolume(-5).
				music.adjustVolume(5);
				setState((short) 2);
				break;
			case 12:
				saveToSlot(selected + 1);
				setState((short) 13);
				break;
			case 16:
				ScreenConfig.menuConfirm = 1;
				break;
			case 18:
				if (!player.story.isRunning()) {
					ui.open(1);
					setState((short) 22);
				}
				break;
			case 19:
				// The command panel cannot be opened or closed while the army is charging. Opening
				// it sets guide flag 13.
				if (!player.battle.charging) {
					if (player.battle.commandMode) {
						player.battle.closeCommand();
						player.battle.commandMode = false;
						break;
					}
					player.battle.commandMode = true;
					ScreenConfig.guideFlags[13] = 1;
				}
				break;
			case 22:
				ui.openMenu();
				break;
			case 25:
				// tradeDialog goes 0 to 1 (confirm prompt) on key 17, and 0 to 2 (leave prompt) on
				// key 19. Key 17 in state 2 leaves without committing anything, while key 17 in
				// state 1 settles the trade.
				if (ScreenConfig.tradeDialog == 0) {
					ScreenConfig.tradeDialog = 1;
					break;
				}
				if (ScreenConfig.tradeDialog == 2) {
					ScreenConfig.tradeDialog = 0;
					setState((short) 18);
					break;
				}
				if (ScreenConfig.tradeDialog == 1) {
					ItemBag shop = null;
					switch (ScreenConfig.shopType) {
					case 1:
						shop = player.weaponShop;
						break;
					case 2:
						shop = player.armorShop;
						break;
					case 3:
						shop = player.goodsShop;
						break;
					default:
						break;
					}
					Inventory inv = player.trade;
					ItemBag bag = player.hero.bag;
					int traded = inv.balance;
					int code;
					// A purchase fails when the negative balance is larger than funds. For
					// example, funds 50 with balance -80 shows the no-money alert and closes the
					// prompt. With funds 100 the trade settles: funds become 20, reserve grows by
					// 80, both temporary bags are copied back, and gold is set from funds.
					if (inv.balance < 0 && -inv.balance > inv.funds) {
						code = 2;
					} else {
						inv.reserve -= inv.balance;
						inv.funds += inv.balance;
						inv.balance = 0;
						shop.copyFrom(inv.bags[0]);
						bag.copyFrom(inv.bags[1]);
						code = 0;
					}
					if (code == 2) {
						GraphicsUtil.showAlert(ScreenConfig.noMoneyText);
						ScreenConfig.tradeDialog = 0;
						break;
					}
					if (traded != 0) {
						GraphicsUtil.showNotice(ScreenConfig.tradeDoneText);
					}
					player.gold = player.trade.funds;
					setState((short) 18);
				}
				break;
			case 26:
				// Confirming the charge prompt sets charging, gives order 3 to entries 5 and 1..4,
				// and clears the three formation bonuses. Because charging is set, key 17 can no
				// longer open the command panel afterwards.
				player.battle.charging = true;
				player.battle.setOrder(0, 5, 3);
				player.battle.setOrder(0, 1, 3);
				player.battle.setOrder(0, 2, 3);
				player.battle.setOrder(0, 3, 3);
				player.battle.setOrder(0, 4, 3);
				player.battle.formationAttack = 0;
				player.battle.formationDefense = 0;
				player.battle.formationSpeed = 0;
				ScreenConfig.guideFlags[14] = 1;
				state = 19;
				break;
			case 28:
			case 29:
			case 30:
				if (ScreenConfig.optionDialog == 1) {
					player.applyOption();
				}
				break;
			case 31:
				// Reviving first uses one item 40 from the hero's bag. With none left, it is free
				// while saveData.data[2] is 0, which handlePurchase raises only after successful
				// sends. Otherwise the prompt in state 33 is shown. Both revive paths restore
				// stats[34] and [35] from [44] and [45].
				if (player.hero.bag.countOf(40) > 0) {
					player.hero.bag.removeItems(40, 1);
					player.hero.stats[34] = player.hero.stats[44];
					player.hero.stats[35] = player.hero.stats[45];
					setState((short) 18);
					break;
				}
				if (saveData.data[2] == 0) {
					player.hero.stats[34] = player.hero.stats[44];
					player.hero.stats[35] = player.hero.stats[45];
					setState((short) 18);
					GraphicsUtil.showNotice("\u8bd5\u73a9\u671f\u95f4\uff0c\u514d\u8d39\u590d\u6d3b\uff01");
					break;
				}
				setState((short) 33);
				break;
			case 33:
				setState((short) 34);
				break;
			case 34:
				// smsState 1 makes render show the waiting box, and smsType chooses which
				// smsResultTexts entry it shows once the result is 3.
				ScreenConfig.smsState = 1;
				ScreenConfig.smsType = 4;
				break;
			case 35:
				ScreenConfig.smsState = 1;
				ScreenConfig.smsType = 1;
				break;
			case 36:
				ScreenConfig.menuConfirm = 2;
				state = 2;
				break;
			case 37:
				// Tabs 0 and 1 start an SMS flow of type 2 or 3, but only when no SMS flow is
				// active. Tab 2 first moves focus into the grid, and a second confirm buys the
				// focused item.
				if (shopTab < 2) {
					if (ScreenConfig.smsState == 0 && state == 37) {
						ScreenConfig.smsState = 1;
						switch (shopTab) {
						case 0:
							ScreenConfig.smsType = 2;
							break;
						case 1:
							ScreenConfig.smsType = 3;
							break;
						default:
							break;
						}
					}
					break;
				}
				if (shopTab == 2 && shopFocus == 0) {
					shopFocus = 1;
					break;
				}
				if (shopTab == 2 && shopFocus == 1) {
					// For example, shopRow 2 and shopCol 1 give cell 9. The bag and coin checks
					// run before anything changes, so a failed purchase leaves both the bag and
					// the coins untouched.
					int cell = (shopRow << 2) + shopCol;
					int itemId = itemIds[cell];
					if (player.isBagFull()) {
						GraphicsUtil.showAlert("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86!");
						break;
					}
					if (player.coins < ScreenConfig.itemDefs[itemId][7]) {
						GraphicsUtil.showAlert("\u4e50\u5e01\u4e0d\u8db3!");
						break;
					}
					player.hero.bag.addItem(itemId);
					player.coins -= ScreenConfig.itemDefs[itemId][7];
					GraphicsUtil.showNotice("\u8d2d\u4e70\u6210\u529f\uff01\u8bf7\u68c0\u67e5\u80cc\u5305\uff01");
				}
				break;
			case 39: {
				// Submits saveData.data[8] along with the name of the last unlocked achievement,
				// then waits in state 41 showing statusText.
				String note = "1:" + ScreenConfig.achievementNames[achievements.unlockedIndex];
				Billing.service.submitScore(saveData.data[8], "", 0, 0, "", "", note);
				ScreenConfig.statusText = "\u6570\u636e\u53d1\u9001\u4e2d...";
				state = 41;
				break;
			}
			case 40: {
				Billing.service.submitScore(saveData.data[8], "", 0, 0, "", "", "");
				ScreenConfig.statusText = "\u6570\u636e\u53d1\u9001\u4e2d...";
				state = 41;
				break;
			}
			case 41:
				Billing.service.openPage(1, 10);
				state = 18;
				break;
			default:
				break;
			}
			break;
		case 19:
			switch (state) {
			case 0:
				music.adjustVolume(-5);
				setState((short) 2);
				break;
			case 3:
			case 5:
			case 7:
			case 9:
				setState((short) 2);
				break;
			case 4:
			case 6:
				setState((short) 22);
				break;
			case 11:
			case 12:
				setState((short) 18);
				break;
			case 16:
				state = 2;
				break;
			case 18:
				if (!player.story.isRunning()) {
					// Opening the shop resets the tab and focus, but shopCol and shopRow keep
					// their last values.
					shopTab = 0;
					shopFocus = 0;
					state = 37;
				}
				break;
			case 19:
				// The charge prompt (state 26) is reachable only outside command mode and before a
				// charge has started.
				if (!player.battle.commandMode && !player.battle.charging) {
					state = 26;
				}
				break;
			case 20:
				state = 18;
				break;
			case 22:
				ui.back();
				break;
			case 25:
				// Key 19 opens the leave prompt from the grid, and from either prompt it returns
				// to the grid.
				if (ScreenConfig.tradeDialog == 0) {
					ScreenConfig.tradeDialog = 2;
				} else if (ScreenConfig.tradeDialog == 1) {
					ScreenConfig.tradeDialog = 0;
				} else if (ScreenConfig.tradeDialog == 2) {
					ScreenConfig.tradeDialog = 0;
				}
				break;
			case 26:
				state = 19;
				break;
			case 28:
			case 29:
			case 30:
				if (ScreenConfig.optionDialog == 0) {
					setState((short) 18);
				} else if (ScreenConfig.optionDialog == 1) {
					ScreenConfig.optionDialog = 0;
				}
				break;
			case 31:
				setState((short) 2);
				break;
			case 32:
				// beginTransition switches to the loading state first. The hero with id 19 and
				// scene 2 are then built while loadingTarget is raised to 20 and then to 50.
				beginTransition((short) 18);
				ScreenConfig.loadingTarget = 20;
				player.createHero(19);
				player.enterScene(2);
				ScreenConfig.loadingTarget = 50;
				break;
			case 33:
				setState((short) 31);
				break;
			case 34:
				setState((short) 31);
				break;
			case 35:
				state = 18;
				break;
			case 36:
				state = 2;
				break;
			case 37:
				state = 18;
				break;
			case 39:
				state = 18;
				break;
			case 40:
				state = 18;
				break;
			case 41:
				state = 18;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stage 0 starts a new game: it resets the session, loads definitions and images, and builds
	 * GameState with flag 1 behind a transition to name entry (21). Stage 1 builds GameState with
	 * flag 0 behind a transition to the field (18), replays slot selected + 1 into it, and enters
	 * the saved scene. player is set to null before each construction so the old game can be
	 * collected first.
	 */
	private void startSession(int stage) {
		GraphicsUtil.releaseMenuImages();
		Billing.reset();
		if (stage == 0) {
			ScreenConfig.resetSession();
			GameData.loadDefinitions();

			ui.mode = 0;
			ScreenConfig.frameCounter = 0;

			GraphicsUtil.loadGameImages();
			GraphicsUtil.loadHudImages();
			beginTransition((short) 21);
			player = null;
			ScreenConfig.loadingTarget = 20;
			player = new GameState(this, graphics, 1);
			ScreenConfig.loadingTarget = 50;
		}
		if (stage == 1) {
			ScreenConfig.frameCounter = 0;

			GameData.loadDefinitions();

			ui.mode = 0;
			GraphicsUtil.loadGameImages();
			GraphicsUtil.loadHudImages();
			beginTransition((short) 18);
			player = null;
			ScreenConfig.loadingTarget = 10;
			player = new GameState(this, graphics, 0);
			ScreenConfig.loadingTarget = 20;
			int slotNumber = selected + 1;

			// Always true, since selected never goes below 0.
			if (slotNumber > 0) {
				// load game progress
				int[] inf;
				// Holds the 24 attribute shorts of one NPC while it is being created. The loop
				// below must mirror saveToSlot field for field, or every later read is misaligned.
				inf = new int[24];
				try {
					RecordStore rs;
					rs = RecordStore.openRecordStore(rmsNames[slotNumber],
							true);
					// An empty store is closed and nothing is read, so sceneId keeps whatever
					// GameState set.
					if (rs.getNumRecords() > 0) {
						byte[] buffer;

						buffer = rs.getRecord(1);

						ByteArrayInputStream bin;

						bin = new ByteArrayInputStream(buffer);
						DataInputStream din;
						din = new DataInputStream(bin);
						// Header order is sceneId, npcCount, then the hero's attributes[4]
						// (written at the matching point by saveToSlot), used below to find the
						// hero.
						player.sceneId = din.readShort();

						player.npcCount = din.readShort();
						short heroId = din.readShort();
						// NPC index 0 is never stored. Each NPC has 24 attribute shorts. Actors
						// add 50 stat shorts, and types 2 and 3 then add 12 skill bytes, 14
						// equipment bytes, a formation byte, a bag-size byte and 23 shorts per bag
						// slot. An actor of type 2 with 5 bag slots takes 48 + 100 + 28 + 230 =
						// 406 bytes.
						for (int i = 1; i < player.npcCount; i++) {
							for (int j = 0; j < 24; j++) {
								inf[j] = din.readShort();
							}
							// createNpc builds from the buffer, then the same 24 values are copied
							// into attributes.
							player.npcs[i] = player.createNpc(inf);
							for (int j = 0; j < 24; j++) {
								player.npcs[i].attributes[j] = inf[j];
							}

							// load sub items
							if (GameState.isActor(player.npcs[i])) {
								for (int j = 0; j < 50; j++) {
									player.npcs[i].stats[j] = din
											.readShort();
								}

								if (player.npcs[i].attributes[16] == 2
										|| player.npcs[i].attributes[16] == 3) {

									for (int j = 0; j < 12; j++) {
										player.npcs[i].skillLevels[j] = din
												.readByte();
									}
									for (int j = 0; j < 14; j++) {
										player.npcs[i].equipSlots[j] = din
												.readByte();
									}

									player.npcs[i].formation = din.readByte();

									// The size was written as one byte and is read back signed, so
									// it must stay at or below 127 to survive the round trip.
									player.npcs[i].bag.size = din
											.readByte();

									int size = player.npcs[i].bag.size;
									for (int j = 0; j < size; j++) {
										for (int k = 0; k < 23; k++) {
											player.npcs[i].bag.slots[j][k] = din
													.readShort();
										}
									}
								}
								// gear[36], the weapon's type, is not saved
								GameState.refreshStats(player.npcs[i]);
							}
						}

						// set the main player
						player.hero = player.getNpc(heroId);

						if (ScreenConfig.buildNumber != 77
								|| player.hero.stats[36] <= 8) {
							// The tail begins here, in the order saveToSlot writes it: hero name,
							// gold, coins, hotkeys, quests, notes, follower links, map flags,
							// missions, story steps, power table, scene column 10, achievements,
							// guide and task flags, four progress shorts, 19 reserved shorts and
							// the note text.
							ScreenConfig.npcNames[player.hero.attributes[4]] = din.readUTF();
							ScreenConfig.playerName = ScreenConfig.npcNames[player.hero.attributes[4]];
							player.gold = din.readInt();
							player.coins = din.readInt();

							for (int j = 0; j < player.hero.hotkeys.length; j++) {
								player.hero.hotkeys[j] = din.readShort();
							}

							// One count serves both quest arrays: first all ids as shorts, then
							// all states as bytes.
							short count = din.readShort();
							for (int j = 0; j < count; j++) {
								player.hero.questIds[j] = din.readShort();
							}
							for (int j = 0; j < count; j++) {
								player.hero.questStates[j] = din.readByte();
							}
							player.hero.questCursor = din.readShort();
							player.hero.noteCount = din.readShort();

							for (int j = 0; j < player.hero.noteCount; j++) {
								for (int k = 0; k < 12; k++) {
									player.hero.notes[j][k] = din
											.readShort();
								}
							}

							// Each follower was stored as its attributes[0] and is resolved here
							// as an npcs index. Links restore correctly only when each NPC's
							// attributes[0] equals its position in npcs.
							for (int i = 1; i < player.npcCount; i++) {
								if (GameState.isActor(player.npcs[i])) {
									player.npcs[i].team = din.readByte();
									player.npcs[i].followerCount = din.readByte();
									for (int k = 0; k < player.npcs[i].followerCount; k++) {
										player.npcs[i].followers[k] = player.npcs[din
												.readShort()];
									}
								}
							}

							for (int i = 0; i < player.mapFlags.length; i++) {
								player.mapFlags[i] = din.readByte();
							}

							player.lastMapX = din.readByte();
							player.lastMapY = din.readByte();

							for (int i = 0; i < player.missions.count; i++) {
								player.missions.entries[i][3] = din.readByte();
								player.missions.entries[i][8] = din.readByte();
							}

							for (int i = 0; i < player.story.scriptDefs.length; i++) {
								player.story.scriptDefs[i][1] = din.readByte();
							}

							// Overwrites the whole power table loaded from PowerDef.dat. The save
							// only lines up if the table has the same shape, with its row length
							// taken from row 0.
							for (int i = 0; i < ScreenConfig.powerDefs.length; i++) {
								for (int j = 0; j < ScreenConfig.powerDefs[0].length; j++) {
									ScreenConfig.powerDefs[i][j] = din
											.readInt();
								}
							}

							for (int i = 0; i < ScreenConfig.sceneDefs.length; i++) {
								ScreenConfig.sceneDefs[i][10] = din.readByte();
							}

							for (int i = 0; i < achievements.table.length; i++) {
								achievements.table[i][1] = din.readByte();
							}

							for (int i = 0; i < ScreenConfig.guideFlags.length; i++) {
								ScreenConfig.guideFlags[i] = din.readByte();
							}

							for (int i = 0; i < ScreenConfig.taskFlags.length; i++) {
								ScreenConfig.taskFlags[i][1] = din.readByte();
							}
							ScreenConfig.progressMain = din.readShort();
							ScreenConfig.progressSide = din.readShort();
							ScreenConfig.progressExtra = din.readShort();
							ScreenConfig.guideStep = din.readShort();
							// reserved fields
							for (int i = 0; i < 19; i++) {
								din.readShort();
							}
							ScreenConfig.saveNote = din.readUTF();

							// Any exception in the read is printed, and loading goes on with
							// whatever fields were read before it.
							bin.close();
							din.close();
						}
						rs.closeRecordStore();
					} else {
						rs.closeRecordStore();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ScreenConfig.loadingTarget = 30;
			// Runs whether or not a record was found, using the saved scene or the GameState
			// default.
			player.enterScene(player.sceneId);
			ScreenConfig.loadingTarget = 50;
		}
	}

	// shows the loading screen with a random tip, then continues with nextState
	private void beginTransition(short nextState) {
		// The loading bar is loadingShown * 4 px long on a 200 px track, so a value of 50 fills
		// it. That is why the loaders finish by setting loadingTarget to 50.
		ScreenConfig.loadingShown = 0;
		ScreenConfig.loadingTarget = 0;
		ScreenConfig.nextState = nextState;
		GraphicsUtil.tipText = ScreenConfig.tips[GraphicsUtil
				.random(ScreenConfig.tips.length)];
		// Assigned directly, so no setState setup runs for the loading screen.
		state = 17;
	}

	/**
	 * Runs the setup for the target state and then assigns it. Entering 2 drops player, reloads
	 * menu images, restarts track 0 and resets menuIndex. Exits to the menu from states 16 and 36
	 * assign state directly to skip this.
	 */
	public final void setState(short newState) {
		switch (newState) {
		case 0:
		case 1:
			ScreenConfig.frameCounter = 0;
			break;
		case 2:
			player = null;
			System.gc();
			GraphicsUtil.loadMenuImages();
			music.playTrack(0);
			ScreenConfig.frameCounter = 0;
			ScreenConfig.menuIndex = 0;
			break;
		case 3:
		case 4:
		case 7:
			GraphicsUtil.resetScroll();
			break;
		// The trade screen always opens with the cursor on slot 0, and the option lists open at
		// index 0 with no dialog.
		case 25:
			cursorRow = 0;
			cursorCol = 0;
			ScreenConfig.tradeDialog = 0;
			break;
		case 28:
		case 29:
		case 30:
			ScreenConfig.optionIndex = 0;
			ScreenConfig.optionDialog = 0;
			break;
		default:
			break;
		}
		state = newState;
	}

	public final void handlePurchase(int purchaseId) {
		// 根據選中的支付項實現功能
		ScreenConfig.paymentFlag = 108;
		// Each case continues only when Billing.requestPayment returns 3, and a send counts as
		// successful only when smsResult is 3. On any failure smsState is set to 2 and smsResult
		// to 2, so render shows the failure box.
		switch (purchaseId) {
		case 1:
			setState((short) 18);

			if (Platform.getPayMode() == 0) {
				if (3 == Billing.requestPayment(1)) {
					Billing.orderCode = Billing.createOrder("01");
					// Starts from the sends already counted in data[2] and tries the rest up to 2,
					// saving after each success. Starting at 1 means one send; success raises
					// data[2] to 2 and grants 2000 gold, and data[1] grows by 4.
					for (int i = saveData.data[2]; i < 2; i++) {
						if ((ScreenConfig.smsResult = Billing.sendSms(
								ScreenConfig.smsConfig[1], Billing.orderCode)) == 3) {
							saveData.data[2]++;
							saveProgress();
						}
					}
					if (saveData.data[2] >= 2) {
						ScreenConfig.smsState = 2;
						player.addGold(2000);
						saveData.data[1] += 4;
						saveProgress();
					} else {
						ScreenConfig.smsState = 2;
						ScreenConfig.smsResult = 2;
					}
				} else {
					ScreenConfig.smsState = 2;
					ScreenConfig.smsResult = 2;
				}
			} else {
				// In this pay mode a single successful send sets data[2] to 2 at once and grants
				// the same reward.
				if (3 == Billing.requestPayment(1)) {
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], ScreenConfig.smsConfig[0]);
					ScreenConfig.smsState = 2;
					if (ScreenConfig.smsResult == 3) {
						saveData.data[2] = 2;
						player.addGold(2000);
						saveData.data[1] += 4;
						saveProgress();
					}
				} else {
					ScreenConfig.smsState = 2;
					ScreenConfig.smsResult = 2;
				}
			}
			break;
		case 2:
			if (3 == Billing.requestPayment(2)) {
				if (Platform.getPayMode() == 0) {
					Billing.orderCode = Billing.createOrder("02");
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], Billing.orderCode);
				} else {
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], ScreenConfig.smsConfig[0]);
				}

				ScreenConfig.smsState = 2;

				// Purchases 2..4 grant 200 coins, one level in stats[36] with levelUpFlag, or four
				// of item 40. Each adds 2 to data[1] and writes the game to slot 4, which the slot
				// list labels with autoSlotText.
				if (ScreenConfig.smsResult == 3) {
					player.coins += 200;
					saveData.data[1] += 2;
					saveToSlot(4);
				}
			} else {
				ScreenConfig.smsState = 2;
				ScreenConfig.smsResult = 2;
			}
			break;

		case 3:
			if (3 == Billing.requestPayment(3)) {
				if (Platform.getPayMode() == 0) {
					Billing.orderCode = Billing.createOrder("03");
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], Billing.orderCode);
				} else {
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], ScreenConfig.smsConfig[0]);
				}

				ScreenConfig.smsState = 2;

				if (ScreenConfig.smsResult == 3) {
					player.hero.stats[36]++;
					ScreenConfig.levelUpFlag = 1;
					saveData.data[1] += 2;
					setState((short) 18);
					saveToSlot(4);
				}
			} else {
				ScreenConfig.smsState = 2;
				ScreenConfig.smsResult = 2;
			}
			break;
		case 4:
			if (3 == Billing.requestPayment(4)) {
				if (Platform.getPayMode() == 0) {
					Billing.orderCode = Billing.createOrder("04");
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], Billing.orderCode);
				} else {
					ScreenConfig.smsResult = Billing.sendSms(
							ScreenConfig.smsConfig[1], ScreenConfig.smsConfig[0]);
				}

				ScreenConfig.smsState = 2;
				if (ScreenConfig.smsResult == 3) {
					player.hero.bag.addItems(40, 4);
					saveData.data[1] += 2;
					saveToSlot(4);
				}
			} else {
				ScreenConfig.smsState = 2;
				ScreenConfig.smsResult = 2;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Soft-key labels are placed 40 px from the right edge and 20 px above the bottom. All drawing
	 * sits inside one try block, so an exception skips the rest of the frame, including the
	 * overlays, and is only printed.
	 */
	public final void render() {
		GraphicsUtil.clearScreen(0);

		int rightKeyX = ScreenConfig.screenWidth - 40;
		int softKeyY = ScreenConfig.screenHeight - 20;

		try {
			switch (state) {
			case 0:
				GraphicsUtil.clearScreen(-12234169);
				GraphicsUtil.drawFullImage(GraphicsUtil.titleImage);
				GraphicsUtil.drawConfirmKey(0, softKeyY);
				GraphicsUtil.drawExitKey(rightKeyX, softKeyY);
				break;
			case 1:
				// Nothing in this class increments frameCounter. Frames 0..40 show the logo,
				// 41..80 the splash, and later frames switch to the title through setState(0).
				if (ScreenConfig.frameCounter <= 40) {
					GraphicsUtil.clearScreen(-27136);
					GraphicsUtil.drawFullImage(GraphicsUtil.logoImage);
				} else if (ScreenConfig.frameCounter > 40 && ScreenConfig.frameCounter <= 80) {
					GraphicsUtil.clearScreen(-1);
					GraphicsUtil.drawFullImage(GraphicsUtil.splashImage);
				} else if (ScreenConfig.frameCounter > 80) {
					setState((short) 0);
				}
				break;
			case 2:
				drawMainMenu();
				break;
			case 3:
			case 4:
				GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -12234169);
				GraphicsUtil.drawWrappedText(ScreenConfig.helpText, 10, 10,
						ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 30, 1, -1, 1);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 5:
			case 6:
				GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -12234169);
				GraphicsUtil.drawLeftArrow(30, 103);
				GraphicsUtil.drawButton(60, 100, music.volumeLabel);
				GraphicsUtil.drawRightArrow(100, 103);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 7:
				GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -12234169);
				GraphicsUtil.drawWrappedText(ScreenConfig.aboutText, 10, 10,
						ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 30, 1, -1, 1);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 9:
				drawSaveSlots(4);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 10:
				drawSaveSlots(4);
				GraphicsUtil.drawMessageBox("\u7a7a\u5b58\u6863,\u4e0d\u80fd\u8f7d\u5165");
				break;
			case 11:
				drawSaveSlots(3);
				break;
			case 12:
				drawSaveSlots(3);
				GraphicsUtil.drawConfirmBox("\u5df2\u6709\u5b58\u6863,\u662f\u5426\u8986\u76d6?");
				break;
			case 13:
				drawSaveSlots(3);
				GraphicsUtil.drawMessageBox("\u4fdd\u5b58\u6210\u529f!");
				break;
			case 14: {
				// battle result
				player.battle.paint();
				GraphicsUtil.drawPanel(10, 40, ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 50);

				// Only a result of exactly 2 draws the win image; every other value draws the loss
				// image.
				if (ScreenConfig.battleResult == 2) {
					GraphicsUtil.g.drawImage(ScreenConfig.winImage, 200, 10, 0);
				} else {
					GraphicsUtil.g.drawImage(ScreenConfig.loseImage, 200, 10, 0);
				}

				// Each row is revealed 10 counts after the previous one. The continue hint shows
				// after 90, which matches the point where key 0 starts to replay.
				if (resultTimer > 20) {
					GraphicsUtil.g.setColor(-4473925);
					GraphicsUtil.g.drawLine(205, 50 + GraphicsUtil.fontHeight,
							400, 50 + GraphicsUtil.fontHeight);
					GraphicsUtil.drawText(ScreenConfig.killsLabel, 210, 50, -1, 1);
					GraphicsUtil.drawText(ScreenConfig.killsValue, 300, 50, -1, 1);
				}

				if (resultTimer > 30) {
					GraphicsUtil.g.setColor(-4473925);
					GraphicsUtil.g.drawLine(205, 80 + GraphicsUtil.fontHeight,
							400, 80 + GraphicsUtil.fontHeight);
					GraphicsUtil.drawText(ScreenConfig.lossLabel, 210, 80, -1, 1);
					GraphicsUtil.drawText(ScreenConfig.lossValue, 300, 80, -1, 1);
				}

				if (resultTimer > 40) {
					GraphicsUtil.g.setColor(-4473925);
					GraphicsUtil.g.drawLine(205, 110 + GraphicsUtil.fontHeight,
							400, 110 + GraphicsUtil.fontHeight);
					GraphicsUtil.drawText(ScreenConfig.expLabel, 210, 110, -1, 1);
					GraphicsUtil.drawText(ScreenConfig.expValue, 300, 110, -64765, 1);
				}

				if (resultTimer > 50) {
					GraphicsUtil.g.setColor(-4473925);
					GraphicsUtil.g.drawLine(205, 140 + GraphicsUtil.fontHeight,
							400, 140 + GraphicsUtil.fontHeight);
					GraphicsUtil.drawText(ScreenConfig.goldLabel, 210, 140, -1, 1);
					GraphicsUtil.drawText(ScreenConfig.goldValue, 300, 140, -16410903, 1);
				}
				if (resultTimer > 60) {
					GraphicsUtil.g.setColor(-4473925);
					GraphicsUtil.g.drawLine(205, 170 + GraphicsUtil.fontHeight,
							400, 170 + GraphicsUtil.fontHeight);
					GraphicsUtil.drawText(ScreenConfig.scoreLabel, 210, 170, -1, 1);
					GraphicsUtil.drawNumber(ScreenConfig.numImage2, 300, 170,
							Counters.score, 0);
				}

				if (resultTimer > 70) {
					GraphicsUtil.drawText(ScreenConfig.ratingLabel, 210, 210, -1, 1);
					for (int i = 0; i < player.battle.stars; i++) {
						GraphicsUtil.g.drawImage(ScreenConfig.starImage,
								210 + i * 40, 230, 0);
					}
				}
				if (resultTimer > 90) {
					GraphicsUtil.drawText(ScreenConfig.continueHint, 250, 280, -1, 1);
				}
				break;
			}
			case 15: {
				// training choices
				player.paint();
				int x_pop = (ScreenConfig.screenWidth - 300) / 2;
				int y_pop = (ScreenConfig.screenHeight - 200) / 2;
				GraphicsUtil.drawPanel(x_pop, y_pop, 300, 200);
				// Options 0 and 1 are drawn in a separate color and are never selectable.
				// Selectable rows start at index 2, so trainIndex 0 highlights option 2 at y_pop +
				// 60.
				for (int i = 0; i < ScreenConfig.trainingOptions.length; i++) {
					if (i < 2) {
						GraphicsUtil.drawText(ScreenConfig.trainingOptions[i], x_pop + 15,
								y_pop + 5 + i * 30, -14160128, 0);
					} else {
						GraphicsUtil.drawText(ScreenConfig.trainingOptions[i], x_pop + 15,
								y_pop + 5 + i * 30, -1, 0);
						if (trainIndex + 2 == i) {
							GraphicsUtil.drawCursor(x_pop, y_pop + i * 30, 300, 30);
						}
					}
				}
				break;
			}
			case 16:
				drawMainMenu();
				GraphicsUtil.drawConfirmBox(ScreenConfig.modeNotice);
				break;
			case 17: {
				// loading screen
				GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -12234169);
				GraphicsUtil.drawText(ScreenConfig.loadingTitle, (ScreenConfig.screenWidth
						- (GraphicsUtil.charWidth << 2)) / 2, 5, -14160128, 1);
				GraphicsUtil.drawWrappedText(GraphicsUtil.tipText, 10, 70,
						ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight, 0, -1, 1);
				// The 200 px track is centered. On a 360 px screen bar_x is 80, and loadingShown
				// 25 fills the line to x = 180, where the progress cursor is centered.
				int bar_x = (ScreenConfig.screenWidth - 200) / 2;
				int bar_y = ScreenConfig.screenHeight - 50;
				GraphicsUtil.g.setColor(0);
				GraphicsUtil.g.drawLine(bar_x + 1, bar_y + 1, bar_x + 200, bar_y + 1);

				GraphicsUtil.g.setColor(-8405);
				GraphicsUtil.g.drawLine(bar_x + 1, bar_y + 1, bar_x
						+ (ScreenConfig.loadingShown << 2), bar_y + 1);

				GraphicsUtil.g.drawImage(GraphicsUtil.progressCursor, bar_x
						+ (ScreenConfig.loadingShown << 2), bar_y + 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			case 18:
				player.paint();
				if (!player.story.isRunning()) {
					GraphicsUtil.drawMenuKey(0, softKeyY);
					GraphicsUtil.drawMapKey(ScreenConfig.screenWidth - 60, 20);
					GraphicsUtil.drawOptionKey(rightKeyX, softKeyY);
				}
				break;
			case 19:
				player.battle.paint();
				break;
			case 20:
				player.paintMap();
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 21: {
				// name entry
				int top = ScreenConfig.screenHeight - 300;
				GraphicsUtil.g.setFont(GraphicsUtil.largeFont);
				GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -14079700);
				GraphicsUtil.g.setColor(-14160128);
				GraphicsUtil.g.drawString(ScreenConfig.nameTitle,
						(ScreenConfig.screenWidth - GraphicsUtil.charWidth * 7) / 2, 2, 0);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, ScreenConfig.screenWidth - 50, 2,
						GraphicsUtil.keyboardPage + 1, 3L);
				GraphicsUtil.g.setColor(-16777216);
				GraphicsUtil.g.fillRect(20, top + 10, ScreenConfig.screenWidth - 40,
						GraphicsUtil.fontHeight + 4);
				GraphicsUtil.g.setColor(-1084672);
				GraphicsUtil.g.drawRect(20, top + 10, ScreenConfig.screenWidth - 40,
						GraphicsUtil.fontHeight + 4);
				GraphicsUtil.g.setColor(-1063680);
				GraphicsUtil.g.drawString(GraphicsUtil.inputText, 30, top + 12, 0);
				GraphicsUtil.g.setColor(-1);
				GraphicsUtil.drawButton(35, top + 40, ScreenConfig.deleteLabel);
				GraphicsUtil.drawButton(85, top + 40, ScreenConfig.switchLabel);
				GraphicsUtil.drawButton(135, top + 40, ScreenConfig.spaceLabel);
				GraphicsUtil.drawButton(185, top + 40, ScreenConfig.okLabel);
				// Keyboard row 0 is the button row, with four buttons 50 px apart. Rows 1 and up
				// index the keyboard image in 12 px columns and 18 px rows, so column 3, row 2
				// puts the cursor at padX + 36, top + 98.
				if (GraphicsUtil.keyboardRow == 0) {
					GraphicsUtil.drawCursor(35 + GraphicsUtil.keyboardCol * 50, top + 40,
							(GraphicsUtil.charWidth << 1) + 4, GraphicsUtil.fontHeight + 4);
				}
				int padX = (ScreenConfig.screenWidth - GraphicsUtil.keyboardImages[0].getWidth()) / 2;
				GraphicsUtil.g.drawImage(GraphicsUtil.keyboardImages[GraphicsUtil.keyboardPage],
						padX, top + 80, 0);
				if (GraphicsUtil.keyboardRow > 0) {
					GraphicsUtil.drawCursor(padX + GraphicsUtil.keyboardCol * 12,
							top + 80 + GraphicsUtil.keyboardRow * 18 - 18, 12, 12);
				}
				break;
			}
			case 22:
				if (ui.mode == 1) {
					player.paint();
				}
				ui.paint();
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 23: {
				// training mini game
				TrainingPanel panel = training;
				int x_pop = (ScreenConfig.screenWidth - 240) / 2;
				int y_pop = (ScreenConfig.screenHeight - 320) / 2;
				GraphicsUtil.fillRect(x_pop, y_pop, 240, 320, -16777216);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 170, y_pop + 10,
						panel.row, panel.rowCount);
				GraphicsUtil.drawText(ScreenConfig.trainingTitle, x_pop + 10, y_pop + 10, -2039584, 1);
				GraphicsUtil.drawWrappedText(ScreenConfig.trainingNote, 5, 280,
						ScreenConfig.screenWidth - 10, 120, 0, -1, 0);
				// Each row has up to three zones for the current stage, stored as [start, end]
				// offsets within the bar. A zone with both values 0 is skipped. Zone {40, 70} is
				// drawn as a 30 px strip starting at x_pop + 60, and the cursor image is centered
				// on cursorX.
				for (int row = 0; row < panel.rowCount; row++) {
					GraphicsUtil.g.setColor(-16777216);
					GraphicsUtil.g.fillRect(x_pop + 20, y_pop + 50 + row * 35, panel.barWidth, 20);
					for (int zone = 0; zone < 3; zone++) {
						if (panel.zones[row][panel.stage][zone][0] != 0
								|| panel.zones[row][panel.stage][zone][1] != 0) {
							GraphicsUtil.drawRegion(ScreenConfig.lockBarImage, 0, 0,
									panel.zones[row][panel.stage][zone][1]
											- panel.zones[row][panel.stage][zone][0], 20,
									x_pop + 20 + panel.zones[row][panel.stage][zone][0],
									y_pop + 50 + row * 35);
						}
					}
					GraphicsUtil.g.setColor(-1);
					GraphicsUtil.g.drawImage(ScreenConfig.lockCursorImage,
							x_pop + 20 + panel.cursorX[row], y_pop + 50 + row * 35, Graphics.HCENTER | Graphics.TOP);
				}
				GraphicsUtil.drawCursor(x_pop + 20, y_pop + 50 + 35 * panel.row, 200, 20);
				break;
			}
			case 24:
				infoPanel.paint();
				break;
			case 25: {
				// trading screen
				int dialogY = 0;
				GraphicsUtil.clearScreen(-14079700);
				GraphicsUtil.drawText(ScreenConfig.bagHeader, 14, 155, -1084672, 0);
				GraphicsUtil.drawText(ScreenConfig.shopHeader, 14, 6, -1084672, 0);
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 10; col++) {
						GraphicsUtil.g.drawImage(ScreenConfig.itemSlot,
								topGridLayout[0] + topGridLayout[4] * col,
								topGridLayout[1] + topGridLayout[4] * row, 0);
					}
				}
				for (int row = 0; row < 6; row++) {
					for (int col = 0; col < 10; col++) {
						GraphicsUtil.g.drawImage(ScreenConfig.itemSlot,
								bottomGridLayout[0] + bottomGridLayout[4] * col,
								bottomGridLayout[1] + bottomGridLayout[4] * row, 0);
					}
				}
				// The upper total is the negated balance and the lower one is the balance itself,
				// so a balance of -80 reads 80 above and -80 below.
				GraphicsUtil.drawNumber(ScreenConfig.numImage11, 151, 9, -player.trade.balance, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage12, 151, 157, player.trade.balance, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage1, 56, 157, player.trade.funds, 0);
				// Slot i is placed at column i % 10 and row i / 10. Slot 23 is drawn at x = 11 + 3
				// * 22 = 77, y = 24 + 2 * 22 = 68; stackable items also get their count drawn 15
				// px lower.
				for (int i = 0; i < player.trade.bags[0].size; i++) {
					int x = topGridLayout[0] + i % 10 * topGridLayout[4];
					int y = topGridLayout[1] + i / 10 * topGridLayout[5];
					int itemId;
					GraphicsUtil.drawItemIcon(itemId = player.trade.bags[0].itemAt(i), x + 2, y + 2, 0);
					if (ItemBag.isStackable(itemId)) {
						GraphicsUtil.drawNumber(ScreenConfig.numImage0, x, y + 15,
								player.trade.bags[0].countOf(itemId), 0);
					}
				}
				for (int i = 0; i < player.trade.bags[1].size; i++) {
					int x = bottomGridLayout[0] + i % 10 * bottomGridLayout[4];
					int y = bottomGridLayout[1] + i / 10 * bottomGridLayout[5];
					int itemId;
					GraphicsUtil.drawItemIcon(itemId = player.trade.bags[1].itemAt(i), x + 2, y + 2, 0);
					if (ItemBag.isStackable(itemId)) {
						GraphicsUtil.drawNumber(ScreenConfig.numImage0, x, y + 15,
								player.trade.bags[1].countOf(itemId), 0);
					}
				}
				if (player.trade.cursorOnTop) {
					GraphicsUtil.drawCursor(topGridLayout[0] + cursorCol * topGridLayout[4],
							topGridLayout[1] + cursorRow * topGridLayout[5],
							topGridLayout[2], topGridLayout[3]);
				} else {
					GraphicsUtil.drawCursor(bottomGridLayout[0] + cursorCol * bottomGridLayout[4],
							bottomGridLayout[1] + cursorRow * bottomGridLayout[5],
							bottomGridLayout[2], bottomGridLayout[3]);
				}
				if (ScreenConfig.tradeDialog == 1) {
					dialogY = (ScreenConfig.screenHeight - 80) / 2;
					GraphicsUtil.fillRect(0, dialogY, ScreenConfig.screenWidth, 80, -16777216);
					GraphicsUtil.drawText(ScreenConfig.confirmTradeText, 10, dialogY + 10, -1063680, 0);
					GraphicsUtil.drawText(ScreenConfig.okLabel, 10, dialogY + 55, -14160128, 0);
					GraphicsUtil.drawText(ScreenConfig.cancelLabel, ScreenConfig.screenWidth - 10
							- (GraphicsUtil.charWidth << 1), dialogY + 55, -14160128, 0);
				} else if (ScreenConfig.tradeDialog == 2) {
					dialogY = (ScreenConfig.screenHeight - 60) / 2;
					GraphicsUtil.fillRect(0, dialogY, ScreenConfig.screenWidth, 80, -16777216);
					GraphicsUtil.drawText(ScreenConfig.leaveTradeText, 10, dialogY + 10, -1063680, 0);
					GraphicsUtil.drawText(ScreenConfig.okLabel, 10, dialogY + 55, -14160128, 0);
					GraphicsUtil.drawText(ScreenConfig.cancelLabel, ScreenConfig.screenWidth - 10
							- (GraphicsUtil.charWidth << 1), dialogY + 55, -14160128, 0);
				}
				// Both tip-bar strips are drawn when either the item title or the item description
				// is present.
				if (ScreenConfig.itemTitle != null || ScreenConfig.itemDescription != null) {
					GraphicsUtil.g.drawImage(GraphicsUtil.tipBar, 0, ScreenConfig.screenHeight - 60, 0);
					GraphicsUtil.g.drawImage(GraphicsUtil.tipBar, 0, ScreenConfig.screenHeight - 30, 0);
				}
				if (ScreenConfig.itemTitle != null) {
					GraphicsUtil.drawText(ScreenConfig.itemTitle, 10, ScreenConfig.screenHeight - 59, -1084672, 0);
				}
				if (ScreenConfig.itemDescription != null) {
					GraphicsUtil.drawText(ScreenConfig.itemDescription, 10, ScreenConfig.screenHeight - 40, -1, 0);
				}
				GraphicsUtil.drawText(ScreenConfig.exitLabel, 10, dialogY + ScreenConfig.screenHeight
						- GraphicsUtil.fontHeight - 2, -14160128, 0);
				GraphicsUtil.drawText(ScreenConfig.backLabel, ScreenConfig.screenWidth - 10
						- (GraphicsUtil.charWidth << 1), dialogY + ScreenConfig.screenHeight
						- GraphicsUtil.fontHeight - 2, -14160128, 0);
				break;
			}
			case 26:
				player.battle.paint();
				GraphicsUtil.drawConfirmBox("\u53d1\u8d77\u5168\u519b\u51b2\u950b\u5c06\u4f1a\u6253\u4e71\u9635\u578b\u5e76\u5931\u53bb\u9635\u578b\u52a0\u6210\uff0c\u4f60\u786e\u5b9a\u5417\uff1f");
				break;
			case 27:
				player.recruitPanel.draw();
				break;
			case 28:
				player.paint();
				drawOptionsPanel();
				break;
			case 29:
				player.paint();
				drawOptionsPanel();
				break;
			case 30:
				player.paint();
				drawOptionsPanel();
				break;
			case 31:
				drawReviveScreen();
				GraphicsUtil.drawConfirmKey(0, softKeyY);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 32: {
				// character stats roll
				GraphicsUtil.clearScreen(0);
				int x_pop = (ScreenConfig.screenWidth - 240) / 2;
				int y_pop = (ScreenConfig.screenHeight - 320) / 2;
				GraphicsUtil.fillRect(x_pop, y_pop, 240, 320, -14079700);
				GraphicsUtil.drawText(ScreenConfig.rollTitle, x_pop + 10, y_pop + 10, -1084672, 1);
				GraphicsUtil.drawText(ScreenConfig.strengthLabel, x_pop + 60, y_pop + 50, -9787932, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 120, y_pop + 53,
						ScreenConfig.rolledStats[0][2], 0);
				GraphicsUtil.drawText(ScreenConfig.agilityLabel, x_pop + 60, y_pop + 80, -9787932, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 120, y_pop + 83,
						ScreenConfig.rolledStats[1][2], 0);
				GraphicsUtil.drawText(ScreenConfig.staminaLabel, x_pop + 60, y_pop + 110, -9787932, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 120, y_pop + 113,
						ScreenConfig.rolledStats[2][2], 0);
				GraphicsUtil.drawText(ScreenConfig.wisdomLabel, x_pop + 60, y_pop + 140, -9787932, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 120, y_pop + 143,
						ScreenConfig.rolledStats[3][2], 0);
				GraphicsUtil.drawText(ScreenConfig.luckLabel, x_pop + 60, y_pop + 170, -9787932, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 120, y_pop + 173,
						ScreenConfig.rolledStats[4][2], 0);
				GraphicsUtil.drawButton(x_pop + 100, y_pop + 240, ScreenConfig.rerollLabel);
				GraphicsUtil.drawCursor(x_pop + 100, y_pop + 240, (GraphicsUtil.charWidth << 1) + 4,
						GraphicsUtil.fontHeight + 4);
				GraphicsUtil.drawText(ScreenConfig.startHint, ScreenConfig.screenWidth
						- (GraphicsUtil.charWidth << 2) - 8, ScreenConfig.screenHeight
						- GraphicsUtil.fontHeight - 4, -1, 1);
				break;
			}
			case 33:
				drawReviveScreen();
				GraphicsUtil.drawConfirmBox("\u6ca1\u6709\u590d\u6d3b\u77f3\u4e86\uff0c\u662f\u5426\u53bb\u5546\u5e97\u8d2d\u4e70\uff1f");
				break;
			case 34:
				GraphicsUtil.clearScreen(-12234169);
				GraphicsUtil.drawText("\u8d2d\u4e70\u9053\u5177\u590d\u6d3b\u77f3", 5, 5, -1, 1);
				GraphicsUtil.drawWrappedText(ScreenConfig.shopTexts[4], 5, 30,
						ScreenConfig.screenWidth - 10, 300, 0, -1, 1);
				GraphicsUtil.drawConfirmKey(0, softKeyY);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 35:
				GraphicsUtil.clearScreen(-16777216);
				if (Platform.getPayMode() == 0) {
					GraphicsUtil.drawWrappedText(ScreenConfig.trialText, 5, 30,
							ScreenConfig.screenWidth - 10, 300, 0, -1, 1);
					GraphicsUtil.drawText("\u5df2\u7ecf\u53d1\u9001\uff1a", 5,
							ScreenConfig.screenHeight - 40, -1, 1);
					GraphicsUtil.drawNumber(ScreenConfig.numImage1, 85, ScreenConfig.screenHeight - 37,
							saveData.data[2], 0);
				} else {
					GraphicsUtil.drawWrappedText(ScreenConfig.shopTexts[1], 5, 30,
							ScreenConfig.screenWidth - 10, 300, 0, -1, 1);
				}
				GraphicsUtil.drawConfirmKey(0, softKeyY);
				GraphicsUtil.drawBackKey(rightKeyX, softKeyY);
				break;
			case 36:
				GraphicsUtil.drawConfirmBox(ScreenConfig.exitConfirmText);
				break;
			case 37: {
				// shop
				player.paint();
				GraphicsUtil.drawSideBackground(0, 0);
				int width = GraphicsUtil.sideTile.getWidth();
				// The side tile is repeated from x = 160 to the right edge at its own width, which
				// covers the area behind the tab text and grid.
				for (int x = 160; x < ScreenConfig.screenWidth; x += width) {
					GraphicsUtil.g.drawImage(GraphicsUtil.sideTile, x, 0, 0);
				}
				for (int i = 0; i < 3; i++) {
					GraphicsUtil.drawText(ScreenConfig.shopTabs[i], 5, rowY[i], -1063680, 1);
				}
				if (shopFocus == 0) {
					GraphicsUtil.drawCursor(0, rowY[shopTab], 150, 20);
				}
				if (shopTab < 2) {
					GraphicsUtil.drawWrappedText(ScreenConfig.shopTexts[2 + shopTab], 200, 10, 400,
							ScreenConfig.screenHeight, 0, -1, 1);
				}
				if (shopTab == 2) {
					GraphicsUtil.drawLabeledValue(145, 5, "\u4e50\u5e01\uff1a", player.coins, -1063680);
					for (int i = 0; i < 12; i++) {
						GraphicsUtil.drawItemIcon(itemIds[i], cellPositions[i][0], cellPositions[i][1], 1);
					}
					// The focused cell is framed 2 px outside its icon, and its item name and note
					// are drawn in the panel below the grid.
					if (shopFocus > 0) {
						int cell = (shopRow << 2) + shopCol;
						GraphicsUtil.drawCursor(cellPositions[cell][0] - 2, cellPositions[cell][1] - 2, 22, 22);
						GraphicsUtil.drawPanel(160, 260, ScreenConfig.screenWidth - 160, 100);
						GraphicsUtil.drawText(ScreenConfig.itemNames[itemIds[cell]], 165, 265, -14160128, 1);
						GraphicsUtil.drawWrappedText(ScreenConfig.itemNotes[itemIds[cell]], 165, 290,
								ScreenConfig.screenWidth - 90, 80, 0, -1, 1);
					}
				}
				int keyY = ScreenConfig.screenHeight - GraphicsUtil.fontHeight - 4;
				GraphicsUtil.drawButton(0, keyY, "\u8d2d\u4e70");
				GraphicsUtil.drawButton(ScreenConfig.screenWidth - (GraphicsUtil.charWidth << 1) - 4,
						keyY, "\u79bb\u5f00");
				break;
			}
			case 39:
				drawUploadPrompt(2);
				break;
			case 40:
				drawUploadPrompt(1);
				break;
			case 41: {
				int w_pop = ScreenConfig.screenWidth;
				int h_pop = ScreenConfig.screenHeight;
				int x_pop = (ScreenConfig.screenWidth - w_pop) / 2;
				int y_pop = (ScreenConfig.screenHeight - h_pop) / 2;
				GraphicsUtil.fillRect(x_pop, y_pop, w_pop, h_pop, 0);
				GraphicsUtil.drawWrappedText(ScreenConfig.statusText, x_pop + 10, y_pop + 30,
						w_pop - 20, h_pop, 0, -1, 0);
				GraphicsUtil.drawText("QQ\u793e\u533a", 2, y_pop + h_pop - 20, -1063680, 0);
				GraphicsUtil.drawText("\u8fd4\u56de", x_pop + w_pop - 42, y_pop + h_pop - 20, -1063680, 0);
				break;
			}
			case 43:
				fishing.render();
				break;
			default:
				break;
			}
			// Everything from here is drawn over every state. The pad image shows one direction at
			// a time, checked in the order up, down, left, right, and each direction uses its own
			// 141 px square source region. The action button uses a 69 px region from the row at y
			// 2 when pressed and y 72 when released.
			GraphicsUtil.drawOverlay();
			GraphicsUtil.drawMessages();
			// touch pad, highlighted in the pressed direction
			if (ScreenConfig.upPressed == 1) {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 145, 0, 141, 141,
						ScreenConfig.padPositions[0][0],
						ScreenConfig.padPositions[0][1]);
			} else if (ScreenConfig.downPressed == 1) {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 431, 0, 141, 141,
						ScreenConfig.padPositions[0][0],
						ScreenConfig.padPositions[0][1]);
			} else if (ScreenConfig.leftPressed == 1) {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 577, 0, 141, 141,
						ScreenConfig.padPositions[0][0],
						ScreenConfig.padPositions[0][1]);
			} else if (ScreenConfig.rightPressed == 1) {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 287, 0, 141, 141,
						ScreenConfig.padPositions[0][0],
						ScreenConfig.padPositions[0][1]);
			} else {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 0, 0, 141, 141,
						ScreenConfig.padPositions[0][0],
						ScreenConfig.padPositions[0][1]);
			}

			if (ScreenConfig.actionPressed == 1) {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 722, 2, 69, 69,
						ScreenConfig.padPositions[5][0],
						ScreenConfig.padPositions[5][1]);
			} else {
				GraphicsUtil.drawRegion(GraphicsUtil.touchPad, 722, 72, 69, 69,
						ScreenConfig.padPositions[5][0],
						ScreenConfig.padPositions[5][1]);
			}

			if (state == 19) {
				GraphicsUtil.g.drawImage(GraphicsUtil.battleKeyImage,
						ScreenConfig.padPositions[8][0],
						ScreenConfig.padPositions[8][1], 0);
				GraphicsUtil.g.drawImage(GraphicsUtil.commandKeyImage,
						ScreenConfig.padPositions[9][0],
						ScreenConfig.padPositions[9][1], 0);
			}
			if (state == 18 || state == 14) {
				GraphicsUtil.g.drawImage(GraphicsUtil.menuKeyImage,
						ScreenConfig.padPositions[9][0],
						ScreenConfig.padPositions[9][1], 0);
			}
			// smsState 1 shows the waiting box. In state 2, a result of 3 shows
			// smsResultTexts[smsType] and any other result shows the failure text.
			if (ScreenConfig.smsState == 1) {
				GraphicsUtil.drawWaitBox("\u6b63\u5728\u53d1\u9001\u77ed\u4fe1\uff0c\u8bf7\u7a0d\u7b49...");
			} else if (ScreenConfig.smsState == 2) {
				if (ScreenConfig.smsResult == 3) {
					GraphicsUtil.drawMessageBox(ScreenConfig.smsResultTexts[ScreenConfig.smsType]);
				} else {
					GraphicsUtil.drawMessageBox("\u53d1\u9001\u77ed\u4fe1\u5931\u8d25\uff01");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The item-40 count is the one the revive key checks, drawn six character widths after its
	 * label.
	 */
	private void drawReviveScreen() {
		GraphicsUtil.clearScreen(-12234169);
		GraphicsUtil.drawWrappedText("\u6e38\u620f\u7ed3\u675f\uff01&&\u8981\u4f7f\u7528\u590d\u6d3b\u77f3\u5417\uff1f\uff08\u539f\u5730\u6ee1\u8840\u590d\u6d3b\uff09",
				5, 30, ScreenConfig.screenWidth - 10, 300, 0, -1, 1);
		GraphicsUtil.drawText("\u590d\u6d3b\u77f3\u6570\u91cf\uff1a",
				5, 120, -1063680, 1);
		GraphicsUtil.drawNumber(ScreenConfig.numImage1,
				5 + (GraphicsUtil.charWidth * 6), 120,
				player.hero.bag.countOf(40), 0);
	}

	/**
	 * Centers the current menu entry using its character count. Four characters with charWidth 16
	 * on a 360 px screen start at x = 148. The clip is reset to the full screen after the
	 * background is drawn.
	 */
	private static void drawMainMenu() {
		int popX = (ScreenConfig.screenWidth - 80) / 2;
		int popY = ScreenConfig.screenHeight - 50;
		GraphicsUtil.g.drawImage(GraphicsUtil.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		GraphicsUtil.g.drawImage(GraphicsUtil.menuFrame, ScreenConfig.screenWidth / 2, popY - 8, Graphics.HCENTER | Graphics.TOP);

		GraphicsUtil.drawLeftArrow(popX - 20, popY + 5);
		GraphicsUtil.drawRightArrow(popX + 95, popY + 5);

		String entry = ScreenConfig.mainMenuItems[ScreenConfig.menuIndex];
		int entryX = (ScreenConfig.screenWidth - entry.length() * GraphicsUtil.charWidth) / 2;
		GraphicsUtil.drawText(entry, entryX, popY, -1, 0);
	}

	/**
	 * Layout of the shared record: every data int, then every slots int row by row (rows times
	 * slots[0].length), buildNumber, column 6 of each achievement row, and paymentFlag.
	 * loadProgress reads the same order, so the two must change together. Record 1 is replaced if
	 * it exists, otherwise added. Returns false on any exception and true otherwise.
	 */
	public final boolean saveProgress() {
		// save the settings shared by all slots
		ByteArrayOutputStream saveBuffer;
		DataOutputStream bos;
		saveBuffer = new ByteArrayOutputStream();
		bos = new DataOutputStream(saveBuffer);
		try {
			RecordStore rs = RecordStore.openRecordStore(
					rmsNames[0], true);

			for (int i = 0; i < saveData.data.length; i++) {
				bos.writeInt(saveData.data[i]);
			}
			for (int i = 0; i < saveData.slots.length; i++) {
				for (int j = 0; j < saveData.slots[0].length; j++) {
					bos.writeInt(saveData.slots[i][j]);
				}
			}

			bos.writeInt(ScreenConfig.buildNumber);

			for (int i = 0; i < achievements.table.length; i++) {
				bos.writeInt(achievements.table[i][6]);
			}

			bos.writeInt(ScreenConfig.paymentFlag);

			bos.flush();
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, saveBuffer.toByteArray(), 0,
						saveBuffer.toByteArray().length);
			} else {
				rs.addRecord(saveBuffer.toByteArray(), 0,
						saveBuffer.toByteArray().length);
			}
			saveBuffer.close();
			bos.close();
			rs.closeRecordStore();

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Opens without creating, so on a first run the store is missing, the exception is swallowed,
	 * and saveData keeps its defaults. Returns false on every path. buildNumber is replaced by the
	 * stored value, which saveToSlot and startSession then test.
	 */
	private boolean loadProgress() {
		try {
			RecordStore rs;
			rs = RecordStore
					.openRecordStore(rmsNames[0], false);
			if (rs.getNumRecords() > 0) {
				byte[] buffer;

				buffer = rs.getRecord(1);

				ByteArrayInputStream bin;

				bin = new ByteArrayInputStream(buffer);
				DataInputStream din;
				din = new DataInputStream(bin);
				for (int i = 0; i < saveData.data.length; i++) {
					saveData.data[i] = din.readInt();
				}
				for (int i = 0; i < saveData.slots.length; i++) {
					for (int j = 0; j < saveData.slots[0].length; j++) {
						saveData.slots[i][j] = din
								.readInt();
					}
				}
				ScreenConfig.buildNumber = din.readInt();
				for (int i = 0; i < achievements.table.length; i++) {
					achievements.table[i][6] = din.readInt();
				}

				ScreenConfig.paymentFlag = din.readInt();

				bin.close();
				din.close();
			}
			rs.closeRecordStore();
		} catch (Exception se) {
		}
		return false;
	}

	/**
	 * Each slot row holds [0] a save sequence number, [1] the used flag and [2] the hero's
	 * stats[36] at save time. Rows are 40 px tall at y = 50 + slot * 50, and the selected row is
	 * filled in a highlight color. Slot index 3 uses autoSlotText instead of slotText.
	 */
	private void drawSaveSlots(int totalSlots) {

		GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth,
				ScreenConfig.screenHeight, -12234169);

		int headerX = (ScreenConfig.screenWidth - (GraphicsUtil.charWidth << 2)) / 2;
		GraphicsUtil.drawText(ScreenConfig.saveTitle, headerX, 1, -14160128, 1);
		// draw the menu
		int w_pop = 320;
		int x_pop = (ScreenConfig.screenWidth - w_pop) / 2;
		for (int slot = 0; slot < totalSlots; slot++) {
			if (slot == selected) {
				GraphicsUtil.fillRect(x_pop, 50 + slot * 50, w_pop, 40,
						-16410903);
			} else {
				GraphicsUtil.fillRect(x_pop, 50 + slot * 50, w_pop, 40,
						-16777216);
			}
			if (saveData.slots[slot][1] <= 0) {
				GraphicsUtil.drawText(ScreenConfig.emptySlotText, x_pop + 5, 50 + slot
						* 50 + 10, -986896, 1);
			} else {
				if (slot < 3) {
					GraphicsUtil.drawText(ScreenConfig.slotText, x_pop + 5, 50
							+ slot * 50 + 10, -986896, 1);
				} else {
					GraphicsUtil.drawText(ScreenConfig.autoSlotText, x_pop + 5, 50
							+ slot * 50 + 10, -986896, 1);
				}

				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 70, 50 + slot * 50 + 12,
						saveData.slots[slot][0], 0);

				GraphicsUtil.drawText(ScreenConfig.levelText, x_pop + 120, 50 + slot * 50 + 10, -986896, 1);
				GraphicsUtil.drawNumber(ScreenConfig.numImage2, x_pop + 200, 50 + slot * 50 + 12,
						saveData.slots[slot][2], 0);

			}

		}

	}

	private void drawOptionsPanel() {
		GraphicsUtil.drawSideBackground(0, 0);
		int row = 0;
		// Draws the current option and up to three after it, downward from y 120, and then the
		// current option again with up to three before it, upward. Colors come from listColors by
		// distance, so that array needs at least four entries. With optionIndex 1 the first loop
		// draws indices 1..4 and the second draws 1 and 0.
		for (int index = ScreenConfig.optionIndex; index < ScreenConfig.optionList.length; index++) {
			GraphicsUtil.drawText(ScreenConfig.optionNames[index], 8, 120
					+ row * 30,
					GraphicsUtil.listColors[row], 1);
			row++;
			if (row > 3) {
				break;
			}
		}
		row = 0;

		for (int index = ScreenConfig.optionIndex; index >= 0; index--) {
			GraphicsUtil.drawText(ScreenConfig.optionNames[index], 8, 120
					- row * 30,
					GraphicsUtil.listColors[row], 1);
			row++;
			if (row > 3) {
				break;
			}
		}

		GraphicsUtil.drawCursor(8, 115, 65, 30);

		// draw the centre
		GraphicsUtil.fillRect(80, 30, 160, 290, -12234169);
		GraphicsUtil.drawText(ScreenConfig.optionNameLabel, 80 + 8, 40,
				-1063680, 1);
		GraphicsUtil.drawText(ScreenConfig.optionNameText, 80 + 8, 60, -1,
				1);

		GraphicsUtil.drawText(ScreenConfig.optionDescLabel, 80 + 8, 90, -1063680,
				1);
		GraphicsUtil.drawText(ScreenConfig.optionDescText, 80 + 8, 110, -1,
				1);

		GraphicsUtil.drawText(ScreenConfig.optionHint, 80 + 8, 280, -1084672, 1);

		// Type 2 entries show count optionData[8] against optionData[9], and an equipped mark when
		// column 8 of bag slot optionData[7] is positive.
		if (ScreenConfig.optionType == 2) {
			GraphicsUtil.drawText(ScreenConfig.optionCountLabel, 80 + 8, 140, -1063680, 1);

			GraphicsUtil.drawNumber(ScreenConfig.numImage1, 80 + 8 + 92, 144,
					ScreenConfig.optionData[8], ScreenConfig.optionData[9]);

			// check IsEquiped
			int slot = ScreenConfig.optionData[7];

			if (player.hero.bag.slots[slot][8] > 0) {
				GraphicsUtil.drawText("\u88c5\u5907\u4e2d", 80 + 8, 170, -14160128, 1);
			}
		}

		GraphicsUtil.drawTopBar(0, 0);
		if (state == 28) {

			GraphicsUtil.drawText(ScreenConfig.optionTitles[0], 90, 5,
					-9787932, 1);
		}
		if (state == 29) {

			GraphicsUtil.drawText(ScreenConfig.optionTitles[1], 90, 5,
					-9787932, 1);
		}
		if (state == 30) {

			GraphicsUtil.drawText(ScreenConfig.optionTitles[2], 90, 5,
					-9787932, 1);
		}
		// Dialog 1 asks for confirmation using optionTitles[optionType - 1]. Dialog 2 paints skill
		// sprite optionType 50 px above the origin, so optionType must be 1..3 there.
		switch (ScreenConfig.optionDialog) {
			case 1:
				GraphicsUtil.drawConfirmBox(ScreenConfig.optionTitles[ScreenConfig.optionType - 1]);
				break;

			case 2:
				GraphicsUtil.fillRect(0, (ScreenConfig.screenHeight - 120) / 2, ScreenConfig.screenWidth, 120, -16777216);
				ScreenConfig.skillSprites[ScreenConfig.optionType].draw(
						GraphicsUtil.g, 0, -50);
				break;
			default:
				break;
		}
	}

	/**
	 * The popup fills the whole screen, so x_pop and y_pop are always 0. Type 1 shows the score in
	 * saveData.data[8] and type 2 the last unlocked achievement, matching states 40 and 39.
	 */
	private static void drawUploadPrompt(int type) {

		int w_pop;
		int h_pop;
		w_pop = ScreenConfig.screenWidth;
		h_pop = ScreenConfig.screenHeight;
		int x_pop = (ScreenConfig.screenWidth - w_pop) / 2;
		int y_pop = (ScreenConfig.screenHeight - h_pop) / 2;

		GraphicsUtil.fillRect(x_pop, y_pop, w_pop, h_pop, 0);
		if (type == 1) {
			GraphicsUtil.drawText("\u4f60\u83b7\u5f97\u7684\u79ef\u5206\u4e3a\uff1a", x_pop + 10,
					y_pop + 10, -1, 0);
			GraphicsUtil.drawNumber(ScreenConfig.numImage1, x_pop + 10,
					y_pop + 30, saveData.data[8],
					0);
		}
		if (type == 2) {
			GraphicsUtil.drawText("\u606d\u559c\u4f60\u83b7\u5f97\u6210\u5c31\uff1a", x_pop + 10,
					y_pop + 10, -1, 0);
			GraphicsUtil.drawText(ScreenConfig.achievementNames[GameData.achievements.unlockedIndex],
					x_pop + 10, y_pop + 30, -1, 0);
		}
		GraphicsUtil
				.drawWrappedText("\u70b9\u51fb\u4e0a\u4f20\u5373\u53ef\u4fdd\u5b58\u81f3\u793e\u533a\u5e76\u4e0e\u5176\u4ed6QQ\u73a9\u5bb6\u5206\u4eab\uff01",
						x_pop + 10, y_pop + 60, w_pop - 20, h_pop,
						0, -1, 0);
		GraphicsUtil.drawText("\u514d\u8d39\u4e0a\u4f20", 2, y_pop + h_pop - 20,
				-1063680, 0);
		GraphicsUtil.drawText("\u53d6\u6d88", x_pop + w_pop - 42, y_pop
				+ h_pop - 20, -1063680, 0);
	}

	/**
	 * Does nothing without a game in progress or for a slot number below 1. After the record is
	 * written (an exception is printed and stamps nothing) it bumps the global save counter and stamps the slot's
	 * row, then stores the shared record. For example, data[0] 6 and slot 2 make slots[1] become
	 * {7, 1, hero level}.
	 */
	private void saveToSlot(int slotNumber) {
		if (player != null && slotNumber > 0) {
			ByteArrayOutputStream saveBuffer = new ByteArrayOutputStream();
			DataOutputStream bos = new DataOutputStream(saveBuffer);

			try {
				RecordStore rs = RecordStore
						.openRecordStore(
								rmsNames[slotNumber], true);

				// The field order from here on must match the reader in startSession exactly;
				// adding or moving a field means changing both.
				bos.writeShort(player.sceneId);
				bos.writeShort(player.npcCount);

				bos.writeShort(player.hero.attributes[4]);

				for (int j = 1; j < player.npcCount; j++) {
					if (player.npcs[j] == null) {
						System.out.print("\n\u4fdd\u5b58\u8fdb\u5ea6\u51fa\u9519\uff0cNPC\u4e3a\u7a7a\u3002SID\uff1a");
						System.out.print(j);
					}
					if (ScreenConfig.buildNumber == 77
							&& player.hero.stats[36] > 8) {
						bos.writeShort(GraphicsUtil.random(110));
					} else {
						for (int k = 0; k < 24; k++) {
							bos.writeShort(player.npcs[j].attributes[k]);
						}

						// save sub items
						if (GameState.isActor(player.npcs[j])) {
							for (int k = 0; k < 50; k++) {
								bos.writeShort(player.npcs[j].stats[k]);
							}

							if (player.npcs[j].attributes[16] == 2
									|| player.npcs[j].attributes[16] == 3) {
								for (int k = 0; k < 12; k++) {
									bos.writeByte(player.npcs[j].skillLevels[k]);
								}
								for (int k = 0; k < 14; k++) {
									bos.writeByte(player.npcs[j].equipSlots[k]);
								}
								bos.writeByte(player.npcs[j].formation);
								int size = player.npcs[j].bag.size;
								bos.writeByte(size);

								for (int k = 0; k < size; k++) {
									for (int m = 0; m < 23; m++) {
										bos.writeShort(player.npcs[j].bag.slots[k][m]);
									}
								}

							}
						}
					}
				}
				// The hero's name is looked up through its attributes[4], the same id written in
				// the header.
				bos.writeUTF(ScreenConfig.npcNames[player.hero.attributes[4]]);
				bos.writeInt(player.gold);
				bos.writeInt(player.coins);

				for (int j = 0; j < 15; j++) {
					bos.writeShort(player.hero.hotkeys[j]);
				}

				// The quest count is questStates.length, and ids are written for the same count,
				// so questIds must be at least that long.
				int count = player.hero.questStates.length;
				bos.writeShort(count);
				for (int j = 0; j < count; j++) {
					bos.writeShort(player.hero.questIds[j]);
				}

				for (int j = 0; j < count; j++) {
					bos.writeByte(player.hero.questStates[j]);
				}

				bos.writeShort(player.hero.questCursor);
				bos.writeShort(player.hero.noteCount);

				for (int j = 0; j < player.hero.noteCount; j++) {
					for (int k = 0; k < 12; k++) {
						bos.writeShort(player.hero.notes[j][k]);
					}
				}

				for (int i = 1; i < player.npcCount; i++) {
					if (GameState.isActor(player.npcs[i])) {
						bos.writeByte(player.npcs[i].team);
						int followers = player.npcs[i].followerCount;
						bos.writeByte(followers);
						for (int k = 0; k < followers; k++) {
							// A follower is stored by its attributes[0] and resolved back as an
							// npcs index when loaded.
							bos.writeShort(player.npcs[i].followers[k].attributes[0]);
						}
					}
				}

				for (int i = 0; i < player.mapFlags.length; i++) {
					bos.writeByte(player.mapFlags[i]);
				}

				bos.writeByte(player.lastMapX);
				bos.writeByte(player.lastMapY);

				for (int i = 0; i < player.missions.count; i++) {
					bos.writeByte(player.missions.entries[i][3]);
					bos.writeByte(player.missions.entries[i][8]);
				}

				for (int i = 0; i < player.story.scriptDefs.length; i++) {
					bos.writeByte(player.story.scriptDefs[i][1]);
				}

				for (int i = 0; i < ScreenConfig.powerDefs.length; i++) {
					for (int j = 0; j < ScreenConfig.powerDefs[0].length; j++) {
						bos.writeInt(ScreenConfig.powerDefs[i][j]);
					}
				}

				for (int i = 0; i < ScreenConfig.sceneDefs.length; i++) {
					bos.writeByte(ScreenConfig.sceneDefs[i][10]);
				}

				for (int i = 0; i < achievements.table.length; i++) {
					bos.writeByte(achievements.table[i][1]);
				}

				for (int i = 0; i < ScreenConfig.guideFlags.length; i++) {
					bos.writeByte(ScreenConfig.guideFlags[i]);
				}

				for (int i = 0; i < ScreenConfig.taskFlags.length; i++) {
					bos.writeByte(ScreenConfig.taskFlags[i][1]);
				}
				bos.writeShort(ScreenConfig.progressMain);
				bos.writeShort(ScreenConfig.progressSide);
				bos.writeShort(ScreenConfig.progressExtra);

				bos.writeShort(ScreenConfig.guideStep);
				// reserved fields
				for (int i = 0; i < 19; i++) {
					bos.writeShort(0);
				}
				bos.writeUTF(ScreenConfig.saveNote);
				bos.flush();

				// Each slot store holds a single record, which is overwritten in place once it
				// exists.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, saveBuffer.toByteArray(), 0,
							saveBuffer.toByteArray().length);
				} else {
					rs.addRecord(saveBuffer.toByteArray(), 0,
							saveBuffer.toByteArray().length);
				}

				saveBuffer.close();
				bos.close();
				rs.closeRecordStore();

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			saveData.data[0]++;
			saveData.slots[slotNumber - 1][0] = saveData.data[0];
			saveData.slots[slotNumber - 1][1] = 1;
			saveData.slots[slotNumber - 1][2] = player.hero.stats[36];
			saveProgress();
		}
	}

}
