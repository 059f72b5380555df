/*
 * A battle on one screen between the hero's army (side 0, on the left) and an enemy general's
 * (side 1). Each general's followers form four squads, placed by the general's formation grid
 * (FS: cells 1..4 the squads, 5 the general; row 0 the attack, defence and speed bonuses) and
 * sent by FT to their advance targets. Shots and skills go through SlotManager: channel 0 holds
 * side 0's, channel 1 side 1's. A side loses when its general falls or all its soldiers do.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Battle {
	private static final String[] ORDER_NAMES = { "\u575a\u5b88", "\u524d\u8fdb", "\u653b\u51fb",
			"\u51b2\u950b" };
	private static final int CELL = 20;
	public boolean commandMode;
	public boolean charging;
	public Npc leader;
	// orders of the player's four squads: 0 hold, 1 advance, 2 attack, 3 charge
	public int[] orders = { 1, 1, 1, 1 };
	public int orderIndex;
	public int formationAttack;
	public int formationDefense;
	public int formationSpeed;
	public int stars;
	private GameState state;
	private Npc enemy;
	private int[] enemyOrders = { 2, 2, 1, 1 };
	private int[] generalOrders = new int[2];
	// the enemy formation's attack, defence and speed bonuses; the hero's are the public fields
	private int[] enemyBonus = new int[3];
	private SlotManager slots;
	// every unit: the npc, its side, squad (5 the general), position, home and target cells
	private Npc[] units = new Npc[120];
	private int[][] unitData = new int[120][9];
	private int unitCount;
	private int kills;
	private int losses;
	private int tickCount;
	// hit marks: x, y, ticks left, 1 crit or 2 dodge
	private int[][] marks = new int[20][4];
	private boolean over;

	/**
	 * Lines up both armies: the hero with his followers against enemy with his, both at full life
	 * but the hero, who keeps what he has.
	 */
	public final void start(GameState state, Npc hero, Npc enemy) {
		this.state = state;
		this.enemy = enemy;
		leader = hero;
		ScreenConfig.effectSheet = ScreenConfig.attackEffect;
		slots = new SlotManager();
		ScreenConfig.battleResult = 0;
		enemy.stats[34] = enemy.stats[44];
		place(hero, 0);
		place(enemy, 1);
		generalOrders[1] = 1;
	}

	private void place(Npc general, int side) {
		int formation = general.formation <= 0 || general.formation > 15 ? 1 : general.formation;
		byte[][] cells = ScreenConfig.formationSlots[formation];
		byte[][] targets = ScreenConfig.formationTargets[formation];
		if (side == 0) {
			formationAttack = cells[0][0];
			formationDefense = cells[0][1];
			formationSpeed = cells[0][2];
		} else {
			for (int i = 0; i < 3; i++)
				enemyBonus[i] = cells[0][i];
		}
		addUnit(general, side, 5, cells, targets, 0);
		for (int i = 0; i < general.followerCount; i++) {
			Npc soldier = general.followers[i];
			if (side == 1)
				soldier.stats[34] = soldier.stats[44];
			if (soldier.stats[34] > 0)
				addUnit(soldier, side, i % 4 + 1, cells, targets, i / 4);
		}
	}

	// puts unit at its squad's cell, the rank-th of its squad a little behind the one before
	private void addUnit(Npc unit, int side, int squad, byte[][] cells, byte[][] targets, int rank) {
		int[] d = unitData[unitCount];
		d[0] = side;
		d[1] = squad;
		for (int r = 1; r < 15; r++) {
			for (int c = 0; c < 15; c++) {
				if (cells[r][c] == squad) {
					d[2] = cellX(side, c) - (side == 0 ? 1 : -1) * (rank % 3) * 14;
					d[3] = cellY(r) + rank / 3 * 14 - 14;
				}
				if (targets[r][c] == squad) {
					d[6] = cellX(side, c);
					d[7] = cellY(r);
				}
			}
		}
		if (d[6] == 0) {
			d[6] = ScreenConfig.screenWidth / 2;
			d[7] = d[3];
		}
		d[4] = d[2];
		d[5] = d[3];
		d[8] = 0;
		unit.animation.playMode = 0;
		unit.animation.setAnimation(side == 0 ? 6 : 5);
		units[unitCount++] = unit;
	}

	private static int cellX(int side, int col) {
		return side == 0 ? 20 + col * CELL : ScreenConfig.screenWidth - 20 - col * CELL;
	}

	private static int cellY(int row) {
		return 40 + row * CELL;
	}

	public final void setOrder(int side, int unit, int order) {
		if (unit == 5)
			generalOrders[side] = order;
		else if (side == 0)
			orders[unit - 1] = order;
		else
			enemyOrders[unit - 1] = order;
	}

	public final void closeCommand() {
		GraphicsUtil.showNotice("\u519b\u4ee4\u5df2\u4e0b\u8fbe");
	}

	private int indexOf(Npc unit) {
		for (int i = 0; i < unitCount; i++) {
			if (units[i] == unit)
				return i;
		}
		return 0;
	}

	// the leader's shot flies straight toward the other side
	public final void fire(Npc unit) {
		int[] d = unitData[indexOf(unit)];
		int id = slots.addSlot(d[0], 2, d[2], d[3] - 30, 16, 12, 1, 40, 0);
		if (id > 0) {
			slots.setSpeed(d[0], id, d[0] == 0 ? 14 : -14, 0);
			slots.attachRecord(d[0], id, 0, 3);
		}
	}

	// the unit's strongest learned skill
	public final void castSkill(Npc unit) {
		for (int id = unit.skillLevels.length; id > 0; id--) {
			if (unit.skillLevels[id - 1] > 0) {
				cast(unit, id);
				return;
			}
		}
		GraphicsUtil.showAlert("\u8fd8\u6ca1\u6709\u5b66\u4f1a\u6280\u80fd");
	}

	// the unit's number-th learned skill
	public final void useSkill(Npc unit, int number) {
		for (int id = 1; id <= unit.skillLevels.length; id++) {
			if (unit.skillLevels[id - 1] > 0 && --number == 0) {
				cast(unit, id);
				return;
			}
		}
		GraphicsUtil.showAlert("\u8fd8\u6ca1\u6709\u5b66\u4f1a\u6280\u80fd");
	}

	/**
	 * Casts skill id for its mana: kind 1 lobs a shell that bursts where it lands, 2 covers the
	 * nearest enemy with an area, 3 heals the caster, 4 heals his whole side.
	 */
	private void cast(Npc unit, int id) {
		int[] def = ScreenConfig.skillDefs[id];
		if (unit.stats[35] < def[2]) {
			GraphicsUtil.showAlert("\u6cd5\u529b\u4e0d\u8db3");
			return;
		}
		unit.stats[35] -= def[2];
		int[] d = unitData[indexOf(unit)];
		int side = d[0];
		int power = def[3] * unit.skillLevels[id - 1];
		int slot;
		switch (def[1]) {
		case 1:
			slot = slots.addSlot(side, 3, d[2], d[3] - 150, 24, 24, 1, 15, id);
			if (slot > 0) {
				slots.slots[side][slot][9] = side == 0 ? 20 : -20;
				slots.attachRecord(side, slot, 2, 3);
			}
			break;
		case 2:
			int target = nearestEnemy(indexOf(unit));
			int[] t = target >= 0 ? unitData[target] : d;
			slot = slots.addSlot(side, 4, t[2] - 80, t[3] - 60, 160, 120, 1, 30, def[4]);
			if (slot > 0) {
				slots.setTarget(side, slot, 1 - side);
				// the area keeps its skill in the free column 15
				slots.slots[side][slot][15] = id;
			}
			break;
		default:
			for (int i = 0; i < unitCount; i++) {
				if (unitData[i][0] == side && (def[1] == 4 || units[i] == unit))
					heal(units[i], power);
			}
			slot = slots.addSlot(side, 1, d[2] - 20, d[3] - 40, 40, 40, 1, 10, id);
			if (slot > 0)
				slots.attachRecord(side, slot, 1, 0);
			break;
		}
	}

	private static void heal(Npc unit, int amount) {
		if (unit.stats[34] > 0)
			unit.stats[34] = Math.min(unit.stats[44], unit.stats[34] + amount);
	}

	private int nearestEnemy(int i) {
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int j = 0; j < unitCount; j++) {
			if (unitData[j][0] != unitData[i][0] && units[j].stats[34] > 0) {
				int distance = Math.abs(unitData[j][2] - unitData[i][2]) + Math.abs(unitData[j][3] - unitData[i][3]);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = j;
				}
			}
		}
		return best;
	}

	/**
	 * Hits defender for power plus the attacker side's attack bonus, less his defence and his
	 * side's defence bonus, at least 1. One in ten hits is a double crit; a defender quicker than
	 * the attacker may dodge.
	 */
	final int hit(int attackerSide, int power, int attackerSpeed, int target) {
		Npc defender = units[target];
		int[] d = unitData[target];
		if (GraphicsUtil.random(100) < (defender.stats[22] - attackerSpeed) * 3) {
			mark(d, 2);
			return 0;
		}
		int damage = power + (attackerSide == 0 ? formationAttack : enemyBonus[0]) - defender.stats[41]
				- (d[0] == 0 ? formationDefense : enemyBonus[1]);
		if (damage < 1)
			damage = 1;
		if (GraphicsUtil.random(10) == 0) {
			damage <<= 1;
			mark(d, 1);
		}
		defender.stats[34] -= damage;
		if (defender.stats[34] <= 0) {
			defender.stats[34] = 0;
			defender.animation.setAnimation(9);
			if (d[0] == 1) {
				kills++;
				state.party.counters.add(defender.attributes[4], 1);
			} else if (defender != leader) {
				losses++;
			}
		}
		return damage;
	}

	private void mark(int[] d, int kind) {
		for (int i = 0; i < marks.length; i++) {
			if (marks[i][2] == 0) {
				marks[i][0] = d[2];
				marks[i][1] = d[3] - 60;
				marks[i][2] = 10;
				marks[i][3] = kind;
				return;
			}
		}
	}

	/**
	 * One tick: the leader walks with the held directions (or charges), every other unit follows
	 * its order, units in reach strike, shots and skills fly and hit, and the end is checked.
	 */
	public final void update() {
		if (over)
			return;
		tickCount++;
		for (int i = 0; i < unitCount; i++) {
			Npc unit = units[i];
			int[] d = unitData[i];
			if (unit.stats[34] <= 0)
				continue;
			unit.animation.nextFrame();
			int speed = unit.stats[42] + (d[0] == 0 ? formationSpeed : enemyBonus[2]);
			int order = d[1] == 5 ? generalOrders[d[0]] : d[0] == 0 ? orders[d[1] - 1] : enemyOrders[d[1] - 1];
			int target = nearestEnemy(i);
			int reach = unit.gear[36] == 4 || unit.gear[36] == 9 ? 150 : 28;
			if (unit == leader && order != 3) {
				d[2] = clamp(d[2] + (ScreenConfig.rightPressed - ScreenConfig.leftPressed) * speed * 2, 10,
						ScreenConfig.screenWidth - 10);
				d[3] = clamp(d[3] + (ScreenConfig.downPressed - ScreenConfig.upPressed) * speed * 2, 60,
						ScreenConfig.screenHeight - 10);
			} else if (target >= 0) {
				int[] t = unitData[target];
				int distance = Math.abs(t[2] - d[2]) + Math.abs(t[3] - d[3]);
				int goalX = d[4];
				int goalY = d[5];
				if (order >= 2 || order == 1 && distance < 120 || order == 0 && distance < 60) {
					goalX = t[2] + (d[0] == 0 ? -reach + 8 : reach - 8);
					goalY = t[3];
				} else if (order == 1) {
					goalX = d[6];
					goalY = d[7];
				}
				d[2] = step(d[2], goalX, speed + (order == 3 ? 2 : 0));
				d[3] = step(d[3], goalY, speed + (order == 3 ? 2 : 0));
			}
			if (target >= 0 && --d[8] <= 0) {
				int[] t = unitData[target];
				if (Math.abs(t[2] - d[2]) <= reach && Math.abs(t[3] - d[3]) <= 20) {
					hit(d[0], unit.stats[40], unit.stats[22], target);
					d[8] = 12;
				}
			}
			// the enemy general shoots now and then
			if (unit == enemy && tickCount % 40 == 0)
				fire(unit);
		}
		slots.update();
		strike();
		for (int i = 0; i < marks.length; i++) {
			if (marks[i][2] > 0)
				marks[i][2]--;
		}
		checkEnd();
	}

	private static int clamp(int value, int low, int high) {
		return Math.max(low, Math.min(high, value));
	}

	private static int step(int value, int goal, int speed) {
		return value < goal ? Math.min(goal, value + speed) : Math.max(goal, value - speed);
	}

	/**
	 * What the slots do to the units of the other side: a shot hits the first one it meets and is
	 * spent, a burst strikes all inside it once, an area strikes all inside every sixth tick.
	 */
	private void strike() {
		for (int ch = 0; ch < 2; ch++) {
			for (int id = 1; id < slots.slots[ch].length; id++) {
				int[] s = slots.slots[ch][id];
				boolean burst = s[0] == 1 && s[11] == 1;
				boolean area = s[0] == 4 && s[16] % 6 == 0;
				if (s[0] != 2 && !burst && !area)
					continue;
				int skill = s[0] == 4 ? s[15] : s[17];
				int power = skill > 0 ? ScreenConfig.skillDefs[skill][3] : leaderPower(ch);
				for (int i = 0; i < unitCount; i++) {
					int[] d = unitData[i];
					if (d[0] == ch || units[i].stats[34] <= 0 || d[2] < s[1] || d[2] > s[1] + s[3]
							|| d[3] - 24 < s[2] || d[3] - 24 > s[2] + s[4] + 24)
						continue;
					hit(ch, power, 0, i);
					if (s[0] == 2) {
						s[0] = 0;
						if (s[12] > 0)
							slots.releaseRecord(s[12]);
						break;
					}
				}
				s[11] = 0;
			}
		}
	}

	private int leaderPower(int side) {
		return side == 0 ? leader.stats[40] : enemy.stats[40];
	}

	/**
	 * Ends the battle when a general has fallen or a side has no soldier left: the result texts,
	 * the score and stars, and for a win the exp and gold of every enemy; enough exp raises the
	 * hero's level.
	 */
	private void checkEnd() {
		int[] soldiers = new int[2];
		for (int i = 0; i < unitCount; i++) {
			if (unitData[i][1] != 5 && units[i].stats[34] > 0)
				soldiers[unitData[i][0]]++;
		}
		boolean won = enemy.stats[34] <= 0 || soldiers[1] == 0 && enemy.followerCount > 0;
		boolean lost = leader.stats[34] <= 0 || soldiers[0] == 0 && leader.followerCount > 0 && !won;
		if (!won && !lost)
			return;
		over = true;
		ScreenConfig.battleResult = won ? 2 : 3;
		int exp = 0;
		int gold = 0;
		if (won) {
			for (int i = 0; i < unitCount; i++) {
				if (unitData[i][0] == 1) {
					int[] def = ScreenConfig.npcDefs[units[i].attributes[4]];
					exp += def[17];
					gold += def[18];
				}
			}
			state.addGold(gold);
			leader.exp += exp;
			while (leader.exp >= leader.stats[36] * 100) {
				leader.exp -= leader.stats[36] * 100;
				leader.stats[36]++;
				GameState.refreshStats(leader);
				ScreenConfig.levelUpFlag = 1;
			}
			stars = losses == 0 ? 3 : losses * 2 < leader.followerCount ? 2 : 1;
		} else {
			stars = 0;
		}
		// the fallen leave the hero's army
		int kept = 0;
		for (int i = 0; i < leader.followerCount; i++) {
			if (leader.followers[i].stats[34] > 0)
				leader.followers[kept++] = leader.followers[i];
		}
		leader.followerCount = kept;
		ScreenConfig.killsValue = String.valueOf(kills);
		ScreenConfig.lossValue = String.valueOf(losses);
		ScreenConfig.expValue = String.valueOf(exp);
		ScreenConfig.goldValue = String.valueOf(gold);
		Counters.score = kills * 10 + stars * 50;
		state.endBattle();
	}

	public final void paint() {
		Graphics g = GraphicsUtil.g;
		GraphicsUtil.clearScreen(-10921639);
		g.setColor(-11974327);
		g.drawLine(ScreenConfig.screenWidth / 2, 30, ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight);
		for (int i = 0; i < unitCount; i++) {
			Npc unit = units[i];
			int[] d = unitData[i];
			unit.animation.mirror = d[0];
			unit.animation.setPosition(d[2], d[3]);
			unit.animation.draw(g, 0, 0);
			if (d[1] == 5) {
				int w = unit.stats[44] > 0 ? 30 * unit.stats[34] / unit.stats[44] : 0;
				GraphicsUtil.fillRect(d[2] - 15, d[3] - 56, w, 4, d[0] == 0 ? -16711936 : -65536);
			}
		}
		for (int r = 1; r < slots.records.length; r++) {
			int[] rec = slots.records[r];
			if (rec[0] == 0)
				continue;
			int[] s = slots.slots[rec[1]][rec[2]];
			Sprite effect = slots.effects[r];
			if (s[12] == r) {
				effect.setPosition(s[1] + s[3] / 2, s[2] + s[4] / 2);
			} else {
				effect.playMode = 1;
				effect.setPosition(rec[4], rec[5]);
			}
			effect.draw(g, 0, 0);
			effect.nextFrame();
			if (!effect.active && s[12] != r)
				slots.releaseRecord(r);
		}
		for (int i = 0; i < marks.length; i++) {
			if (marks[i][2] > 0) {
				Image image = marks[i][3] == 1 ? ScreenConfig.critImage : ScreenConfig.dodgeImage;
				g.drawImage(image, marks[i][0], marks[i][1], Graphics.HCENTER | Graphics.TOP);
			}
		}
		GraphicsUtil.fillRect(0, 0, ScreenConfig.screenWidth, 26, -16777216);
		GraphicsUtil.drawText(ScreenConfig.npcNames[leader.attributes[4]] + " " + leader.stats[34] + "/"
				+ leader.stats[44] + "  \u6cd5\u529b " + leader.stats[35], 6, 4, -1, 0);
		GraphicsUtil.drawText("\u7bad " + ScreenConfig.arrowCount, 280, 4, -1, 0);
		GraphicsUtil.drawText(ScreenConfig.npcNames[enemy.attributes[4]] + " " + enemy.stats[34] + "/"
				+ enemy.stats[44], 420, 4, -64765, 0);
		if (commandMode) {
			GraphicsUtil.drawPanel(170, 80, 300, 150);
			for (int i = 0; i < 4; i++) {
				GraphicsUtil.drawText((i + 1) + "\u961f  " + ORDER_NAMES[orders[i]], 200, 95 + i * 32, -1, 1);
			}
			GraphicsUtil.drawCursor(190, 90 + orderIndex * 32, 260, 28);
		}
	}
}
