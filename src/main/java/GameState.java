/*
 * One game in progress: every npc of every scene, the hero and his party, money, missions and the
 * screens opened from the field. npcs[id] is the npc of NpcDef row id, so the ids that scripts
 * name are npcs indices; soldiers follow the table rows. An npc is drawn and met only in the scene
 * its attributes[5] names.
 */
import javax.microedition.lcdui.Graphics;

final class GameState {
	// NpcDef columns
	private static final int DEF_TYPE = 1, DEF_SHEET = 2, DEF_SCENE = 3, DEF_X = 4, DEF_Y = 5, DEF_DIR = 6,
			DEF_CHAT = 7, DEF_LEVEL = 8, DEF_STAMINA = 9, DEF_SOLDIER = 13, DEF_COUNT = 14, DEF_FORMATION = 15,
			DEF_WEAPON = 16;
	// walking speed in pixels a tick
	private static final int STEP = 4;
	private GameData game;
	private GraphicsUtil graphics;
	public ScriptRunner story = new ScriptRunner();
	public Battle battle;
	public Npc hero;
	public Npc[] npcs = new Npc[200];
	public int npcCount = 1;
	public int sceneId = 2;
	public int[] mapFlags;
	public int lastMapX;
	public int lastMapY;
	public int mapOffsetX;
	public int mapOffsetY;
	public Missions missions = new Missions();
	public Party party = new Party();
	public int gold;
	public int coins;
	public Inventory trade = new Inventory();
	public ItemBag weaponShop = new ItemBag();
	public ItemBag armorShop = new ItemBag();
	public ItemBag goodsShop = new ItemBag();
	public NumberInput recruitPanel = new NumberInput();
	// the npc a script names for the screen it exits to
	public int currentNpc;
	public int pauseTicks;
	public int tileWidth = 32;
	public int tileHeight = 32;
	// the lowest camera x, y and the view's width and height
	public int[] viewport = new int[4];
	public int boundsWidth;
	public int boundsHeight;

	/**
	 * A new game (newGame 1) also builds every npc of the tables; a loaded one gets them from the
	 * save.
	 */
	GameState(GameData game, GraphicsUtil graphics, int newGame) {
		this.game = game;
		this.graphics = graphics;
		ScreenConfig.speakerNames = ScreenConfig.npcNames;
		mapFlags = new int[ScreenConfig.sceneDefs.length];
		story.init(graphics);
		if (newGame == 1) {
			for (int id = 1; id < ScreenConfig.npcDefs.length; id++)
				spawn(id, id);
			// generals lead their soldiers; the hero gets his in createHero
			for (int id = 1; id < ScreenConfig.npcDefs.length; id++) {
				int[] def = ScreenConfig.npcDefs[id];
				for (int i = 0; def[DEF_TYPE] == 3 && i < def[DEF_COUNT]; i++)
					addFollower(npcs[id], def[DEF_SOLDIER]);
			}
			gold = 500;
		}
		// saves keep no stock; the coin shop's items are not sold for gold
		for (int tier = 0; tier < 3; tier++) {
			for (int kind = 0; kind < 8; kind++)
				(kind < 4 ? weaponShop : armorShop).addItem(tier * 10 + kind + 1);
		}
		int[] goods = { 8, 9, 18, 19 };
		for (int i = 0; i < goods.length; i++)
			goodsShop.addItems(goods[i], 20);
		// saves keep no date, so every game starts its calendar here
		GameDate.setDate(184, 1, 1, 0);
	}

	// builds npcs[index] from NpcDef row id, on its tile of its scene (0 for none)
	private Npc spawn(int id, int index) {
		int[] def = ScreenConfig.npcDefs[id];
		int[] attributes = new int[24];
		attributes[0] = index;
		attributes[1] = def[DEF_X] * tileWidth + tileWidth / 2;
		attributes[2] = def[DEF_Y] * tileHeight + tileHeight;
		attributes[4] = id;
		attributes[5] = def[DEF_SCENE];
		attributes[6] = def[DEF_DIR];
		attributes[7] = def[DEF_SHEET];
		attributes[8] = 1;
		attributes[9] = def[DEF_CHAT];
		attributes[16] = def[DEF_TYPE];
		Npc npc = createNpc(attributes);
		npc.stats[36] = def[DEF_LEVEL];
		for (int i = 0; i < 4; i++)
			npc.stats[19 + i] = def[DEF_STAMINA + i];
		npc.formation = def[DEF_FORMATION];
		npc.gear[36] = def[DEF_WEAPON];
		refreshStats(npc);
		npc.stats[34] = npc.stats[44];
		npc.stats[35] = npc.stats[45];
		npcs[index] = npc;
		if (index >= npcCount)
			npcCount = index + 1;
		return npc;
	}

	/**
	 * The npc of these attributes, with its figure: hero and generals from heroAnimations, soldiers
	 * from soldierAnimations, each by attributes[7].
	 */
	public final Npc createNpc(int[] attributes) {
		Npc npc = new Npc();
		for (int i = 0; i < attributes.length; i++)
			npc.attributes[i] = attributes[i];
		SpriteSheet[] sheets = attributes[16] == 4 ? ScreenConfig.soldierAnimations : ScreenConfig.heroAnimations;
		int sheet = attributes[7] <= 0 || attributes[7] >= sheets.length || sheets[attributes[7]] == null ? 1
				: attributes[7];
		npc.animation = new Sprite(sheets[sheet]);
		npc.animation.playMode = 0;
		npc.animation.setAnimation(attributes[6]);
		return npc;
	}

	// the npc of NpcDef row id
	public final Npc getNpc(int id) {
		for (int i = 1; i < npcCount; i++) {
			if (npcs[i] != null && npcs[i].attributes[4] == id)
				return npcs[i];
		}
		return null;
	}

	public static boolean isActor(Npc npc) {
		return npc != null && npc.attributes[16] >= 2;
	}

	/**
	 * Derived stats from the trained ones and the level: [44] most life, [45] most mana, [40]
	 * attack, [41] defence, [42] speed, plus the equipped items' attack and defence; gear[36] is
	 * the type of the weapon worn (4 a bow).
	 */
	public static void refreshStats(Npc npc) {
		int[] s = npc.stats;
		s[44] = s[19] * 10 + s[36] * 5;
		s[45] = s[21] * 5 + s[36] * 2;
		s[40] = s[20] * 2 + s[36];
		s[41] = s[22] + s[36];
		s[42] = 2 + s[22] / 5;
		for (int i = 0; i < npc.bag.size; i++) {
			int id = npc.bag.slots[i][0];
			if (id > 0 && npc.bag.slots[i][8] > 0) {
				s[40] += ScreenConfig.itemDefs[id][4];
				s[41] += ScreenConfig.itemDefs[id][5];
				if (ScreenConfig.itemDefs[id][1] == 1)
					npc.gear[36] = ScreenConfig.itemDefs[id][9];
			}
		}
		if (s[34] > s[44])
			s[34] = s[44];
		if (s[35] > s[45])
			s[35] = s[45];
	}

	/**
	 * The hero from NpcDef row id with the rolled stats, his first soldiers and his party place.
	 */
	public final void createHero(int id) {
		int[][] roll = ScreenConfig.rolledStats;
		hero = spawn(id, id);
		// not yet in a scene, so enterScene puts him on its start tile
		hero.attributes[5] = 0;
		hero.stats[19] = roll[2][2];
		hero.stats[20] = roll[0][2];
		hero.stats[21] = roll[3][2];
		hero.stats[22] = roll[1][2];
		hero.stats[23] = roll[4][2];
		refreshStats(hero);
		hero.stats[34] = hero.stats[44];
		hero.stats[35] = hero.stats[45];
		hero.team = 1;
		int[] def = ScreenConfig.npcDefs[id];
		for (int i = 0; i < def[DEF_COUNT]; i++)
			addFollower(hero, def[DEF_SOLDIER]);
		party.members[0] = hero;
		party.ids[0] = hero.attributes[0];
		party.memberCount = 1;
		hero.bag.addItems(8, 5);
		hero.bag.addItems(9, 3);
		hero.bag.addItem(1);
		hero.bag.addItem(4);
	}

	// a loaded game's party: the hero, then the generals on his team
	private void gatherParty() {
		party.memberCount = 0;
		for (int i = 0; i < npcCount; i++) {
			Npc npc = i == 0 ? hero : npcs[i];
			if (npc != null && (npc == hero || npc.attributes[16] == 3 && npc.team == hero.team)
					&& party.memberCount < party.maxMembers) {
				party.members[party.memberCount] = npc;
				party.ids[party.memberCount++] = npc.attributes[0];
			}
		}
	}

	// a soldier of NpcDef row id under general, kept with him off the map
	private void addFollower(Npc general, int id) {
		Npc soldier = spawn(id, npcCount);
		soldier.team = general.team;
		general.followers[general.followerCount++] = soldier;
	}

	/**
	 * Enters scene id: the hero stands on its start tile unless he is already in it (a loaded
	 * game), the map marks it visited, the camera follows and the weather is the scene's.
	 */
	public final void enterScene(int id) {
		int[] def = ScreenConfig.sceneDefs[id];
		sceneId = id;
		if (party.memberCount == 0)
			gatherParty();
		boundsWidth = def[1] * tileWidth;
		boundsHeight = def[2] * tileHeight;
		viewport[0] = 0;
		viewport[1] = 0;
		viewport[2] = ScreenConfig.screenWidth;
		viewport[3] = ScreenConfig.screenHeight;
		if (hero.attributes[5] != id) {
			hero.attributes[5] = id;
			hero.attributes[1] = def[3] * tileWidth + tileWidth / 2;
			hero.attributes[2] = def[4] * tileHeight + tileHeight;
		}
		if (def[10] < 127)
			def[10]++;
		mapFlags[id] = 1;
		lastMapX = def[6] / 8;
		lastMapY = def[7] / 8;
		follow();
		game.weather.setMode(def[5]);
		story.startScript(story.findStageScript(this));
	}

	/**
	 * Centres the camera on the hero within the scene; while a script moves it, it pans toward the
	 * script's target instead and clears moving on arrival.
	 */
	private void follow() {
		if (story.moving > 0) {
			int x = -ScreenConfig.drawX;
			int y = -ScreenConfig.drawY;
			ScreenConfig.drawX = -toward(x, story.targetX, 8);
			ScreenConfig.drawY = -toward(y, story.targetY, 8);
			if (x == story.targetX && y == story.targetY)
				story.moving = 0;
			return;
		}
		if (story.isRunning() && (story.targetX != 0 || story.targetY != 0))
			return;
		int x = hero.attributes[1] - viewport[2] / 2;
		int y = hero.attributes[2] - viewport[3] / 2;
		ScreenConfig.drawX = -Math.max(viewport[0], Math.min(x, boundsWidth - viewport[2]));
		ScreenConfig.drawY = -Math.max(viewport[1], Math.min(y, boundsHeight - viewport[3]));
	}

	// value moved by at most step toward target
	private static int toward(int value, int target, int step) {
		return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
	}

	/**
	 * One tick of the field: the hero walks while a direction is held and stops at the scene's
	 * edges, the camera follows, the calendar and the weather go on.
	 */
	public final void update() {
		AchievementTracker achievements = GameData.achievements;
		// back in the field, so the upload prompt of the last unlock has closed
		achievements.unlockedIndex = 0;
		if (achievements.tryUnlock(1, gold) > 0 || achievements.tryUnlock(2, hero.stats[36]) > 0) {
			game.setState((short) 39);
			return;
		}
		if (pauseTicks > 0) {
			pauseTicks--;
			return;
		}
		if (ScreenConfig.levelUpFlag == 1) {
			ScreenConfig.levelUpFlag = 0;
			ScreenConfig.currentUnit = hero.attributes[0];
			game.setState((short) 15);
			return;
		}
		if (ScreenConfig.pendingRefresh == 1) {
			ScreenConfig.pendingRefresh = 0;
			for (int i = 0; i < party.memberCount; i++)
				refreshStats(party.members[i]);
		}
		if (!story.isRunning())
			story.startScript(story.findAutoScript(this));
		int result = story.runStep(this);
		if (result > 1)
			openScreen(result);
		walkNpcs();
		int dx = ScreenConfig.rightPressed - ScreenConfig.leftPressed;
		int dy = ScreenConfig.downPressed - ScreenConfig.upPressed;
		if (!story.isRunning() && (dx != 0 || dy != 0)) {
			int dir = dx < 0 ? 1 : dx > 0 ? 2 : dy < 0 ? 3 : 0;
			if (hero.attributes[6] != dir || !hero.animation.active) {
				hero.attributes[6] = dir;
				hero.animation.setAnimation(4 + dir);
			}
			hero.attributes[1] = Math.max(tileWidth / 2, Math.min(hero.attributes[1] + dx * STEP, boundsWidth - tileWidth / 2));
			hero.attributes[2] = Math.max(tileHeight, Math.min(hero.attributes[2] + dy * STEP, boundsHeight));
			hero.animation.nextFrame();
		} else if (hero.animation.active) {
			hero.animation.setAnimation(hero.attributes[6]);
			hero.animation.active = false;
		}
		follow();
		GameDate.tickFrame();
		game.weather.update();
	}

	public final void paint() {
		Graphics g = GraphicsUtil.g;
		int[] def = ScreenConfig.sceneDefs[sceneId];
		GraphicsUtil.clearScreen(def[8]);
		// the tile grid shows the ground move under the hero
		g.setColor(def[8] + 0x080808);
		for (int x = ScreenConfig.drawX % tileWidth; x < ScreenConfig.screenWidth; x += tileWidth)
			g.drawLine(x, 0, x, ScreenConfig.screenHeight);
		for (int y = ScreenConfig.drawY % tileHeight; y < ScreenConfig.screenHeight; y += tileHeight)
			g.drawLine(0, y, ScreenConfig.screenWidth, y);
		for (int i = 1; i < npcCount; i++) {
			Npc npc = npcs[i];
			if (npc != null && npc != hero && npc.attributes[5] == sceneId && npc.attributes[8] == 1)
				drawFigure(npc);
		}
		drawFigure(hero);
		game.weather.render();
		paintHud();
		story.render();
	}

	private static void drawFigure(Npc npc) {
		npc.animation.setPosition(npc.attributes[1], npc.attributes[2]);
		npc.animation.draw(GraphicsUtil.g, ScreenConfig.drawX, ScreenConfig.drawY);
	}

	// role panel with name, level, life and mana bars, the scene and the date
	private void paintHud() {
		Graphics g = GraphicsUtil.g;
		g.drawImage(ScreenConfig.rolePanelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawText(ScreenConfig.npcNames[hero.attributes[4]], 6, 4, -1, 0);
		GraphicsUtil.drawText(ScreenConfig.levelText + hero.stats[36], 120, 4, -1084672, 0);
		int life = hero.stats[44] > 0 ? 100 * hero.stats[34] / hero.stats[44] : 0;
		int mana = hero.stats[45] > 0 ? 100 * hero.stats[35] / hero.stats[45] : 0;
		GraphicsUtil.drawRegion(ScreenConfig.lifeBarImage, 0, 0, life, 8, 6, 28);
		GraphicsUtil.drawRegion(ScreenConfig.manaBarImage, 0, 0, mana, 8, 6, 42);
		GraphicsUtil.drawText(ScreenConfig.sceneNames[sceneId] + "  " + GameDate.year + "\u5e74" + GameDate.month
				+ "\u6708", 230, 4, -1, 1);
	}

	// the world map, its visited scenes and the hero's mark
	public final void paintMap() {
		GraphicsUtil.clearScreen(0);
		GraphicsUtil.g.drawImage(ScreenConfig.mapImage, mapOffsetX, mapOffsetY, Graphics.TOP | Graphics.LEFT);
		for (int i = 1; i < mapFlags.length; i++) {
			if (mapFlags[i] == 1) {
				int x = mapOffsetX + ScreenConfig.sceneDefs[i][6];
				int y = mapOffsetY + ScreenConfig.sceneDefs[i][7];
				GraphicsUtil.fillRect(x - 3, y - 3, 6, 6, -1);
				GraphicsUtil.drawText(ScreenConfig.sceneNames[i], x + 6, y - 8, -1, 0);
			}
		}
		GraphicsUtil.drawCursor(mapOffsetX + lastMapX * 8 - 8, mapOffsetY + lastMapY * 8 - 8, 16, 16);
	}

	/**
	 * Talks to the npc within a tile in front of the hero: its object script runs, or it says one
	 * of the chat lines.
	 */
	public final void interact() {
		int dir = hero.attributes[6];
		int x = hero.attributes[1] + (dir == 1 ? -tileWidth : dir == 2 ? tileWidth : 0);
		int y = hero.attributes[2] + (dir == 0 ? tileHeight : dir == 3 ? -tileHeight : 0);
		for (int i = 1; i < npcCount; i++) {
			Npc npc = npcs[i];
			if (npc == null || npc == hero || npc.attributes[5] != sceneId || npc.attributes[8] != 1)
				continue;
			if (Math.abs(npc.attributes[1] - x) < tileWidth && Math.abs(npc.attributes[2] - y) < tileHeight) {
				int script = story.findObjectScript(this, npc.attributes[0]);
				if (script > 0) {
					currentNpc = npc.attributes[0];
					story.startScript(script);
				} else {
					GraphicsUtil.showNotice(ScreenConfig.chatTexts[npc.attributes[9] % ScreenConfig.chatTexts.length]);
				}
				return;
			}
		}
	}

	public final void addGold(int amount) {
		gold += amount;
	}

	public final boolean isBagFull() {
		return hero.bag.isFull();
	}

	// the name, price and note of item id on the trade screen's tip bar; none for an empty slot
	public static void showItemInfo(int id, int mode) {
		ScreenConfig.itemTitle = id == 0 ? null : ScreenConfig.itemNames[id] + "  \u4ef7\u683c "
				+ ScreenConfig.itemDefs[id][7];
		ScreenConfig.itemDescription = id == 0 ? null : ScreenConfig.itemNotes[id];
	}

	public static int sumStat(Party party, int stat) {
		int sum = 0;
		for (int i = 0; i < party.memberCount; i++)
			sum += party.members[i].stats[stat];
		return sum;
	}

	public static int maxStat(Party party, int stat) {
		int max = 0;
		for (int i = 0; i < party.memberCount; i++)
			max = Math.max(max, party.members[i].stats[stat]);
		return max;
	}

	// the effect of item id on npc: life and mana come back by the item's amounts
	public static void applyEffect(Npc npc, int id) {
		npc.stats[34] = Math.min(npc.stats[44], npc.stats[34] + ScreenConfig.itemDefs[id][6]);
		npc.stats[35] = Math.min(npc.stats[45], npc.stats[35] + ScreenConfig.itemDefs[id][8]);
	}

	/**
	 * The screen a script exits to: 2 battle, 3 trade, 4 recruit, 5 training bar, 6 fishing and 17
	 * activation, each with the npc currentNpc.
	 */
	private void openScreen(int result) {
		Npc npc = npcs[currentNpc];
		switch (result) {
		case 2:
			battle = new Battle();
			battle.start(this, hero, npc);
			game.setState((short) 19);
			break;
		case 3:
			ScreenConfig.shopType = npc.tags[0];
			trade = new Inventory();
			trade.bags[0].copyFrom(ScreenConfig.shopType == 1 ? weaponShop : ScreenConfig.shopType == 2 ? armorShop
					: goodsShop);
			trade.bags[1].copyFrom(hero.bag);
			trade.funds = gold;
			showItemInfo(trade.bags[0].itemAt(0), 0);
			game.setState((short) 25);
			break;
		case 4:
			ScreenConfig.recruitType = npc.tags[0];
			ScreenConfig.recruitLevel = npc.tags[1];
			recruitPanel.setup(Math.min(gold / recruitPrice(), hero.followers.length - hero.followerCount),
					ScreenConfig.npcNames[npc.tags[0]]);
			game.setState((short) 27);
			break;
		case 5:
			game.training.start(Math.min(2, hero.stats[36] / 5));
			game.setState((short) 23);
			break;
		case 6:
			game.fishing.start(hero.stats[36]);
			game.setState((short) 43);
			break;
		case 17:
			game.setState((short) 35);
			break;
		default:
			break;
		}
	}

	// npcs given command 8 walk to its tile; each arrival releases the script waiting on it
	private void walkNpcs() {
		for (int i = 1; i < npcCount; i++) {
			Npc npc = npcs[i];
			if (npc == null || npc.command[0] != 8)
				continue;
			int x = npc.command[2] * tileWidth + tileWidth / 2;
			int y = npc.command[3] * tileHeight + tileHeight;
			int dir = x < npc.attributes[1] ? 1 : x > npc.attributes[1] ? 2 : y < npc.attributes[2] ? 3 : 0;
			if (npc.attributes[6] != dir + 4) {
				npc.attributes[6] = dir + 4;
				npc.animation.setAnimation(dir + 4);
			}
			npc.attributes[1] = toward(npc.attributes[1], x, STEP);
			npc.attributes[2] = toward(npc.attributes[2], y, STEP);
			npc.animation.nextFrame();
			if (npc.attributes[1] == x && npc.attributes[2] == y) {
				npc.command[0] = 0;
				npc.attributes[6] = dir;
				npc.animation.setAnimation(dir);
				if (story.animationsPending > 0)
					story.animationsPending--;
			}
		}
	}

	/**
	 * Puts npc on tile x, y of scene; the hero put in another scene enters it there.
	 */
	public final void setActorPosition(Npc npc, int scene, int x, int y) {
		if (npc == null)
			return;
		npc.attributes[5] = scene;
		npc.attributes[1] = x * tileWidth + tileWidth / 2;
		npc.attributes[2] = y * tileHeight + tileHeight;
		if (npc == hero && scene != sceneId && scene > 0)
			enterScene(scene);
	}

	public final void setActorFrame(Npc npc, int action) {
		npc.animation.setAnimation(action);
	}

	public final void showActor(int id) {
		npcs[id].attributes[8] = 1;
	}

	// 1 when mission id already has a flag
	public final int isPresent(int id) {
		return missions.hasNoFlag(id) ? 0 : 1;
	}

	// npc id back on its tile with full life, its walk dropped
	public final void resetActor(int id) {
		Npc npc = npcs[id];
		int[] def = ScreenConfig.npcDefs[npc.attributes[4]];
		setActorPosition(npc, def[DEF_SCENE], def[DEF_X], def[DEF_Y]);
		npc.command[0] = 0;
		npc.attributes[8] = 1;
		npc.stats[34] = npc.stats[44];
	}

	public final void addPartyMember(int id, Party party) {
		for (int i = 0; i < party.memberCount; i++) {
			if (party.ids[i] == id)
				return;
		}
		if (party.memberCount < party.maxMembers)
			setPartyMember(party, id, party.memberCount, 0);
	}

	// count soldiers of NpcDef row id join the party's leader
	public final void addToParty(Party party, int id, int count) {
		for (int i = 0; i < count && party.members[0].followerCount < party.members[0].followers.length; i++)
			addFollower(party.members[0], id);
	}

	// npc id takes party place slot with count soldiers of its own kind
	public final void setPartyMember(Party party, int id, int slot, int count) {
		Npc npc = npcs[id];
		party.members[slot] = npc;
		party.ids[slot] = id;
		if (slot >= party.memberCount)
			party.memberCount = slot + 1;
		npc.team = hero.team;
		for (int i = 0; i < count; i++)
			addFollower(npc, ScreenConfig.npcDefs[npc.attributes[4]][DEF_SOLDIER]);
	}

	// party member id gains a level
	public final void unlockMember(Party party, int id) {
		npcs[id].stats[36]++;
		refreshStats(npcs[id]);
	}

	// the battle is over: its result screen counts up from here
	final void endBattle() {
		game.resultTimer = 0;
		game.setState((short) 14);
	}

	// back from the result to the field, or to the revive screen when the hero has no life left
	public final void replayBattle() {
		for (int i = 1; i < npcCount; i++) {
			npcs[i].animation.mirror = 0;
			npcs[i].animation.setAnimation(npcs[i].attributes[6] % 4);
		}
		game.setState((short) 18);
		if (hero.stats[34] <= 0)
			game.setState((short) 31);
	}

	// a recruit's gold: 30 for each of his levels
	private static int recruitPrice() {
		return 30 * Math.max(1, ScreenConfig.recruitLevel);
	}

	// count soldiers of NpcDef row type and the given level join the hero for their price
	public final void recruit(int type, int level, int count) {
		for (int i = 0; i < count; i++) {
			addFollower(hero, type);
			Npc soldier = hero.followers[hero.followerCount - 1];
			soldier.stats[36] = Math.max(level, soldier.stats[36]);
			refreshStats(soldier);
			soldier.stats[34] = soldier.stats[44];
		}
		gold -= count * recruitPrice();
	}

	// script exit 1: the in-game menu, at entry page when one is given
	public final void openMenu(int page) {
		game.ui.open(1);
		game.setState((short) 22);
		if (page > 0)
			game.ui.openPage(page - 1);
	}

	public final void openItemMenu() {
		game.ui.open(1);
		game.ui.openPage(2);
	}

	public final void openPartyMenu() {
		game.ui.open(1);
		game.ui.openPage(0);
	}

	public final int openDataMenu() {
		game.ui.open(1);
		game.ui.openPage(4);
		return 0;
	}

	/**
	 * Fills the list of the open page: 28 the skills with the hero's levels in them, 29 the items
	 * of his bag, 30 the formations; optionData of the selected one holds [0] its id, [1] its
	 * level, [7] its bag slot, [8] its count and [9] the stack limit.
	 */
	public final void refreshOptions() {
		int type = game.state - 27;
		ScreenConfig.optionType = type;
		String[] names;
		String[] notes;
		int[] list;
		if (type == 1) {
			list = new int[ScreenConfig.skillDefs.length - 1];
			for (int i = 0; i < list.length; i++)
				list[i] = i + 1;
			names = ScreenConfig.skillNames;
			notes = ScreenConfig.skillNotes;
		} else if (type == 2) {
			int count = 0;
			for (int i = 0; i < hero.bag.size; i++) {
				if (hero.bag.slots[i][0] > 0)
					count++;
			}
			list = new int[Math.max(count, 1)];
			count = 0;
			for (int i = 0; i < hero.bag.size; i++) {
				if (hero.bag.slots[i][0] > 0)
					list[count++] = i;
			}
			names = ScreenConfig.itemNames;
			notes = ScreenConfig.itemNotes;
		} else {
			list = new int[ScreenConfig.formationNames.length - 1];
			for (int i = 0; i < list.length; i++)
				list[i] = i + 1;
			names = ScreenConfig.formationNames;
			notes = ScreenConfig.formationNotes;
		}
		ScreenConfig.optionList = list;
		ScreenConfig.optionNames = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			int id = type == 2 ? hero.bag.slots[list[i]][0] : list[i];
			ScreenConfig.optionNames[i] = names[id];
			if (type == 1)
				ScreenConfig.optionNames[i] += " " + hero.skillLevels[id - 1];
			if (type == 3 && id == hero.formation)
				ScreenConfig.optionNames[i] += " *";
		}
		if (ScreenConfig.optionIndex >= list.length)
			ScreenConfig.optionIndex = list.length - 1;
		int[] data = ScreenConfig.optionData;
		int selected = list[ScreenConfig.optionIndex];
		data[0] = type == 2 ? hero.bag.slots[selected][0] : selected;
		data[1] = type == 1 ? hero.skillLevels[selected - 1] : 0;
		data[7] = type == 2 ? selected : 0;
		data[8] = type == 2 ? hero.bag.slots[selected][1] : 0;
		data[9] = type == 2 && data[0] > 0 ? ScreenConfig.itemDefs[data[0]][3] : 0;
		ScreenConfig.optionNameText = names[data[0]];
		ScreenConfig.optionDescText = type == 1 ? notes[data[0]] + " " + ScreenConfig.skillConditions[data[0]]
				: notes[data[0]];
	}

	/**
	 * Carries out the confirmed option: learns or raises the skill (its level reached and its gold
	 * paid), runs the item's script or uses or equips the item, or takes the formation; then its
	 * animation shows.
	 */
	public final void applyOption() {
		int[] data = ScreenConfig.optionData;
		int id = data[0];
		ScreenConfig.optionDialog = 0;
		if (ScreenConfig.optionType == 1) {
			int[] def = ScreenConfig.skillDefs[id];
			if (hero.stats[36] < def[5] || hero.skillLevels[id - 1] >= def[6]) {
				GraphicsUtil.showAlert(ScreenConfig.skillConditions[id]);
				return;
			}
			if (gold < def[7]) {
				GraphicsUtil.showAlert(ScreenConfig.noMoneyText);
				return;
			}
			gold -= def[7];
			hero.skillLevels[id - 1]++;
		} else if (ScreenConfig.optionType == 2) {
			if (id == 0)
				return;
			// an item's eligible script runs in the field in place of its use, as an npc's does
			if (story.startScript(story.findItemScript(this, id)) == 1) {
				game.setState((short) 18);
				return;
			}
			int[] def = ScreenConfig.itemDefs[id];
			int slot = data[7];
			if (def[1] == 6) {
				applyEffect(hero, id);
				hero.bag.removeAt(slot, 1);
			} else if (def[1] <= 5) {
				// one item of a kind is worn at a time
				for (int i = 0; i < hero.bag.size; i++) {
					int other = hero.bag.slots[i][0];
					if (other > 0 && ScreenConfig.itemDefs[other][1] == def[1])
						hero.bag.slots[i][8] = 0;
				}
				hero.bag.slots[slot][8] = 1;
				refreshStats(hero);
			} else if (id == 123) {
				ScreenConfig.arrowCount += 50;
				hero.bag.removeAt(slot, 1);
			} else {
				GraphicsUtil.showAlert("这个物品不能直接使用");
				return;
			}
		} else {
			hero.formation = id;
		}
		ScreenConfig.optionDialog = 2;
		Sprite sprite = ScreenConfig.skillSprites[ScreenConfig.optionType];
		sprite.setPosition(ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2 + 50);
		sprite.setAnimation(0);
		refreshOptions();
	}
}
