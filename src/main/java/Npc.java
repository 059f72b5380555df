/*
 * One entity of the scene, the hero and his soldiers among them: attributes[0] is its index in
 * GameState.npcs, attributes[4] its definition id and attributes[16] its type (2 the hero, 3 a
 * general). stats hold the battle values: [19..22] the trained stats, [34]/[35] life and mana,
 * [36] the level, [44]/[45] their maxima.
 */
final class Npc {
	public int[] attributes = new int[24];
	public int[] stats = new int[50];
	public int[] skillLevels = new int[12];
	public int[] equipSlots = new int[14];
	public int formation;
	public ItemBag bag = new ItemBag();
	public int team;
	public int followerCount;
	public Npc[] followers = new Npc[50];
	public int[] hotkeys = new int[15];
	public int[] questIds = new int[20];
	public int[] questStates = new int[20];
	public int questCursor;
	public int noteCount;
	public int[][] notes = new int[20][12];
	public int[] gear = new int[40];
	// [0] the command (8 walks to tile [2],[3])
	public int[] command = new int[4];
	public Pose pose = new Pose();
	public Sprite animation;
	public int[] tags = new int[10];
	public byte[] deltas = new byte[10];
	public int[] modifiers = new int[10];
	public int exp;
}
