/*
 * A battle between the hero's army and an enemy general's.
 */
final class Battle {
	public boolean commandMode;
	public boolean charging;
	public Npc leader = new Npc();
	public int[] orders = new int[4];
	public int orderIndex;
	public int formationAttack;
	public int formationDefense;
	public int formationSpeed;
	public int stars;

	public final void start(GameState state, Npc hero, Npc enemy) {
	}

	public final void paint() {
	}

	public final void fire(Npc unit) {
	}

	public final void castSkill(Npc unit) {
	}

	public final void useSkill(Npc unit, int slot) {
	}

	public final void closeCommand() {
	}

	public final void setOrder(int side, int unit, int order) {
	}
}
