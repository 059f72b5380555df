/*
 * One game in progress: the scene and its npcs, the hero and his party, money, missions and the
 * screens opened from the field.
 */
final class GameState {
	private GameData game;
	private GraphicsUtil graphics;
	public ScriptRunner story = new ScriptRunner();
	public Battle battle = new Battle();
	public Npc hero = new Npc();
	public Npc[] npcs = new Npc[100];
	public int npcCount = 1;
	public int sceneId = 2;
	public int[] mapFlags = new int[30];
	public int lastMapX;
	public int lastMapY;
	public int mapOffsetX;
	public int mapOffsetY;
	public Missions missions = new Missions();
	public Party sprites = new Party();
	public int gold;
	public int coins;
	public Inventory trade = new Inventory();
	public ItemBag weaponShop = new ItemBag();
	public ItemBag armorShop = new ItemBag();
	public ItemBag goodsShop = new ItemBag();
	public NumberInput recruitPanel = new NumberInput();
	// the npc a script names for the screen it exits to
	public int pc;
	public int pauseTicks;
	public int tileWidth = 32;
	public int tileHeight = 32;
	public int[] viewport = new int[4];
	public int boundsWidth;
	public int boundsHeight;

	GameState(GameData game, GraphicsUtil graphics, int newGame) {
		this.game = game;
		this.graphics = graphics;
	}

	public static boolean isActor(Npc npc) {
		return npc != null && npc.attributes[16] > 0;
	}

	public static void refreshStats(Npc npc) {
	}

	public static void showItemInfo(int id, int mode) {
	}

	public static int sumStat(Party party, int stat) {
		return 0;
	}

	public static int maxStat(Party party, int stat) {
		return 0;
	}

	public static void applyEffect(Npc npc, int effect) {
	}

	public final Npc createNpc(int[] attributes) {
		Npc npc = new Npc();
		for (int i = 0; i < attributes.length; i++)
			npc.attributes[i] = attributes[i];
		return npc;
	}

	public final Npc getNpc(int id) {
		return hero;
	}

	public final void createHero(int id) {
	}

	public final void enterScene(int id) {
		sceneId = id;
	}

	public final void update() {
	}

	public final void paint() {
	}

	public final void paintMap() {
	}

	public final void interact() {
	}

	public final void replayBattle() {
	}

	public final void refreshOptions() {
	}

	public final void applyOption() {
	}

	public final void recruit(int type, int level, int count) {
	}

	public final void addGold(int amount) {
		gold += amount;
	}

	public final boolean isBagFull() {
		return hero.bag.isFull();
	}

	public final void setActorPosition(Npc npc, int x, int y, int z) {
	}

	public final void setActorFrame(Npc npc, int frame) {
	}

	public final void showActor(int id) {
	}

	public final int isPresent(int id) {
		return 0;
	}

	public final void resetActor(int id) {
	}

	public final void addPartyMember(int id, Party party) {
	}

	public final void addToParty(Party party, int id, int count) {
	}

	public final void setPartyMember(Party party, int id, int slot, int count) {
	}

	public final void unlockMember(Party party, int id) {
	}

	public final void openItemMenu() {
	}

	public final int openDataMenu() {
		return 0;
	}

	public final void openPartyMenu() {
	}

	public final void openMenu(int page) {
	}
}
