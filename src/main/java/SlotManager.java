/**
 * 状态管理类
 */
final class SlotManager {
    /**
     * Two channels, each with 100 rows of 18 ints. Row 0 is never handed out, so index 0 means no
     * slot. Columns: 0 type (0 or less is free), 1-4 x, y, w, h, 5 remaining life, 6 atlas, 7-8
     * from setVelocity, 9-10 speed, 11 active, 12 linked record, 13 kind, 14 target, 15 preset to
     * -1, 16 age, 17 refId.
     */
    public int[][][] slots;
    /**
     * Incremented on each add; nothing here decrements it when a slot expires.
     */
    public int[] slotCounts = new int[2];
    /**
     * One sprite per record row; records and effects share the same index, and row 0 is never
     * handed out.
     */
    public Sprite[] effects;
    /**
     * Record columns: 0 atlas (0 means free), 1 channel, 2 slot id, 3 refId, 4-5 position, 6
     * target.
     */
    public int[][] records;

    SlotManager() {
        slots = new int[2][100][18];
        effects = new Sprite[200];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Sprite(ScreenConfig.effectSheet);
        }
        records = new int[200][7];
    }

    /**
     * Takes the first free row from 1 upward and returns its index, or 0 when all 99 are busy. A
     * life below 2 is raised to 2, so the slot survives at least one update. Type 3 starts with a
     * vertical speed of 30.
     */
    public final int addSlot(int channel, int type, int x, int y, int w, int h, int atlas, int life, int refId) {
        if (life < 2) {
            life = 2;
        }
        int i = 1;
        while (i < slots[0].length) {
            if (slots[channel][i][0] <= 0) {
                slots[channel][i][0] = type;
                slots[channel][i][1] = x;
                slots[channel][i][2] = y;
                slots[channel][i][3] = w;
                slots[channel][i][4] = h;
                slots[channel][i][5] = life;
                slots[channel][i][6] = atlas;
                slots[channel][i][7] = 0;
                slots[channel][i][8] = 0;
                slots[channel][i][9] = 0;
                slots[channel][i][10] = 0;
                slots[channel][i][11] = 0;
                slots[channel][i][12] = 0;
                slots[channel][i][13] = 0;
                slots[channel][i][14] = 0;
                slots[channel][i][15] = -1;
                slots[channel][i][16] = 1;
                slots[channel][i][17] = refId;
                slotCounts[channel]++;
                if (type == 3) {
                    slots[channel][i][10] = 30;
                }
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * A record is free while its column 0 is 0; the method also returns 0 when none is free.
     */
    private int findFreeRecord() {
        for (int i = 1; i < effects.length; i++) {
            if (records[i][0] == 0) {
                return i;
            }
        }
        return 0;
    }

    public final void setVelocity(int channel, int id, int dx, int dy) {
        slots[channel][id][7] = dx;
        slots[channel][id][8] = dy;
    }

    public final void setActive(int channel, int id, int val) {
        slots[channel][id][11] = 1;
    }

    public final void setSpeed(int channel, int id, int vx, int vy) {
        slots[channel][id][9] = vx;
        slots[channel][id][10] = vy;
    }

    /**
     * Links a new record and the slot both ways: the record stores channel, id and refId, and slot
     * column 12 stores the record index. If no record is free, the slot stays unlinked. Kind 3
     * sets playMode 0; every other kind sets 1.
     */
    public final void attachRecord(int channel, int id, int actionId, int kind) {
        int record;
        if ((record = findFreeRecord()) == 0) {
            return;
        }
        effects[record].setAnimation(actionId);
        records[record][0] = slots[channel][id][6];
        records[record][1] = channel;
        records[record][2] = id;
        records[record][3] = slots[channel][id][17];
        records[record][4] = 0;
        records[record][5] = 0;
        slots[channel][id][12] = record;
        slots[channel][id][13] = kind;
        if (kind == 3) {
            effects[record].playMode = 0;
            return;
        }
        effects[record].playMode = 1;
    }

    // Spawns a free-standing effect at the given position; the slot does not keep a link to it.
    private void setEffect(int channel, int id, int x, int y, int actionId, int target) {
        int record;
        if ((record = findFreeRecord()) != 0) {
            effects[record].setAnimation(actionId);
            records[record][0] = slots[channel][id][6];
            records[record][1] = channel;
            records[record][2] = id;
            records[record][3] = slots[channel][id][17];
            records[record][4] = x;
            records[record][5] = y;
            records[record][6] = target;
        }
    }

    public final void setTarget(int channel, int id, int target) {
        slots[channel][id][14] = target;
    }

    public final void releaseRecord(int id) {
        records[id][0] = 0;
    }

    /**
     * Each tick ages every active slot of both channels and counts its life down. A slot whose
     * life reaches 0 is freed, and its linked record is released.
     */
    public final void update() {
        for (int ch = 0; ch < 2; ch++) {
            for (int i = 1; i < slots[0].length; i++) {
                if (slots[ch][i][0] != 0) {
                    slots[ch][i][16]++;
                    switch (slots[ch][i][0]) {
                        case 1:
                            slots[ch][i][5]--;
                            if (slots[ch][i][5] <= 0) {
                                slots[ch][i][0] = 0;
                                break;
                            }
                            break;
                        case 2:
                            slots[ch][i][5]--;
                            if (slots[ch][i][5] <= 0) {
                                slots[ch][i][0] = 0;
                                break;
                            }
                            // Type 2 moves only horizontally.
                            slots[ch][i][1] += slots[ch][i][9];
                            break;
                        case 3:
                            slots[ch][i][5]--;
                            if (slots[ch][i][5] <= 0) {
                                slots[ch][i][0] = 0;
                                // An expiring type-3 slot spawns a 200x120 type-1 slot at x-100,
                                // y-60 with life 2, so that slot is freed on its second update.
                                int slot = addSlot(ch, 1, slots[ch][i][1] - 100, slots[ch][i][2] - 60, 200, 120, slots[ch][i][6], 2, slots[ch][i][17]);
                                attachRecord(ch, slot, 7, 0);
                                setActive(ch, slot, 1);
                                setVelocity(ch, slot, 1, slots[ch][i][1]);
                                break;
                            }
                            slots[ch][i][1] += slots[ch][i][9];
                            // The vertical step shrinks by 2 per tick of age. With speed 30 and
                            // age 2, y grows by 26; once age passes 15, the step turns negative.
                            slots[ch][i][2] += slots[ch][i][10] - (2 * slots[ch][i][16]);
                            break;
                        case 4:
                            slots[ch][i][5]--;
                            if (slots[ch][i][5] <= 0) {
                                slots[ch][i][0] = 0;
                                break;
                            } else {
                                int effect;
                                // refId 49 to 52 selects animation 3, 6, 4 or 5, and any other
                                // value selects 3. The effect is then spawned each tick at a point
                                // that GraphicsUtil.randomRange picks within the slot's rectangle
                                // bounds.
                                switch (slots[ch][i][17]) {
                                    case 49:
                                        effect = 3;
                                        break;
                                    case 50:
                                        effect = 6;
                                        break;
                                    case 51:
                                        effect = 4;
                                        break;
                                    case 52:
                                        effect = 5;
                                        break;
                                    default:
                                        effect = 3;
                                        break;
                                }
                                setEffect(ch, i, GraphicsUtil.randomRange(slots[ch][i][1], slots[ch][i][1] + slots[ch][i][3]), GraphicsUtil.randomRange(slots[ch][i][2], slots[ch][i][2] + slots[ch][i][4]), effect, slots[ch][i][14]);
                                break;
                            }
                    }
                    // Slots freed this tick release their linked record. A slot never linked has 0
                    // in column 12 and skips this.
                    if (slots[ch][i][0] == 0 && slots[ch][i][12] > 0) {
                        releaseRecord(slots[ch][i][12]);
                    }
                }
            }
        }
    }
}
