/*
 * Fixed table of 300 slots kept in parallel arrays, where index i of each array describes slot i.
 * A slot counts as free while its key is -1, and findSlot scans the table to locate a slot by key
 * and sub-key or to pick a free one.
 */
package syronor.execreate.dynamis;

public final class SlotTable {
    final dynamisCanvas canvas;
    TextureHolder[] items;
    int[] keys;
    byte[] subKeys;
    int[] values;
    String[] names;
    String[] texts;
    int[] counters;
    int size;
    int cursor;

    SlotTable(dynamisCanvas canvas) {
        this.canvas = canvas;
        items = new TextureHolder[300];
        keys = new int[300];
        subKeys = new byte[300];
        values = new int[300];
        names = new String[300];
        texts = new String[300];
        counters = new int[300];
        size = 0;
        cursor = 0;

        // Keys and sub-keys start at -1 so every slot begins free, and strings start empty rather
        // than null.
        for (int i = 0; i < 300; ++i) {
            keys[i] = -1;
            subKeys[i] = -1;
            items[i] = null;
            values[i] = 0;
            texts[i] = "";
            names[i] = "";
            counters[i] = 0;
        }

    }

    // Returns the matching slot with bit 0x8000 set, otherwise the first free slot, or -1
    final int findSlot(int key, int subKey) {
        int result = -1;

        for (int i = 0; i < 300; ++i) {
            // Key -2 turns off matching, so the call only looks for a free slot. The sub-key is
            // narrowed to a byte before the comparison, so 258 matches a stored 2.
            if (key != -2 && keys[i] == key && subKeys[i] == (byte) subKey) {
                result = i | 32768;
                break;
            }

            // With free slots 3 and 9 and a match at 7, the loop records 3 and then returns 7 |
            // 32768 = 32775, because a match overrides an earlier free slot.
            if (result == -1 && keys[i] == -1) {
                result = i;
            }
        }

        return result;
    }
}
