/*
 * The hero's party: its members, their ids and the counters of defeated enemies.
 */
final class Party {
	public Npc[] members = new Npc[6];
	public int[] ids = new int[6];
	public int memberCount;
	public int maxMembers = 6;
	public int rank;
	public Counters counters = new Counters();
}
