/*
 * Decodes strings held in the cache table on demand and stores each result in the parallel names
 * table. The two long keys are mixed into one value: its top bits pick the table index, and its
 * lower bits give six XOR values that are applied to the characters in turn.
 */
package app.reflect;

public class MemberTable {

    private static final Object[] cache = {};
    private static final String[] names = {};

    // Decodes the scrambled entry at the slot selected by the two keys into the names array,
    // once, and returns that slot.
    private static int decryptName(long id, long mask) {
        // The low 16 bits of mask are copied into bits 48 to 63, and the whole value is XORed with
        // id.
        long mixed = id ^ (mask << 48 | mask);
        int slot = 0;
        // Bits 46 to 63, read unsigned, give an index from 0 to 262143.
        int pos = (int) (mixed >>> 46);
        // A slot that has already been decoded returns at once, so each entry is decoded at most
        // once.
        if (names[pos] != null) return pos;
        Object value = cache[pos];
        if (!(value instanceof String)) return pos;
        // Bits 42 to 47 give a selector from 0 to 63, and 63 falls through to the default.
        int selector = (int) (mixed >>> 42 & 63L);
        // Offset subtracted from each 7-bit group of the mixed key
        int key = switch (selector) {
            case 0 -> 4;
            case 1 -> 3;
            case 2 -> 15;
            case 3 -> 10;
            case 4 -> 12;
            case 5 -> 13;
            case 6 -> 25;
            case 7 -> 32;
            case 8 -> 31;
            case 9 -> 45;
            case 10 -> 17;
            case 11 -> 1;
            case 12 -> 42;
            case 13 -> 2;
            case 14 -> 43;
            case 15 -> 61;
            case 16 -> 5;
            case 17 -> 30;
            case 18 -> 47;
            case 19 -> 55;
            case 20 -> 20;
            case 21 -> 41;
            case 22 -> 36;
            case 23 -> 0;
            case 24 -> 40;
            case 25 -> 21;
            case 26 -> 49;
            case 27 -> 22;
            case 28 -> 18;
            case 29 -> 58;
            case 30 -> 57;
            case 31 -> 27;
            case 32 -> 63;
            case 33 -> 56;
            case 34 -> 23;
            case 35 -> 60;
            case 36 -> 7;
            case 37 -> 59;
            case 38 -> 34;
            case 39 -> 14;
            case 40 -> 48;
            case 41 -> 29;
            case 42 -> 35;
            case 43 -> 9;
            case 44 -> 50;
            case 45 -> 19;
            case 46 -> 28;
            case 47 -> 52;
            case 48 -> 6;
            case 49 -> 62;
            case 50 -> 51;
            case 51 -> 11;
            case 52 -> 53;
            case 53 -> 38;
            case 54 -> 24;
            case 55 -> 33;
            case 56 -> 8;
            case 57 -> 26;
            case 58 -> 44;
            case 59 -> 39;
            case 60 -> 16;
            case 61 -> 37;
            case 62 -> 46;
            default -> 54;
        };
        int[] values = new int[6];
        while (slot < 6) {
            // Slot 0 takes bits 35 to 41 and slot 5 takes bits 0 to 6. A negative difference wraps
            // into 0 to 127; for example, group 3 with key 10 gives -7 and then 121.
            int shift = (int) (mixed >>> 7 * (5 - slot) & 0x7fL) - key;
            if (shift < 0) {
                shift += 128;
            }
            values[slot] = shift;
            slot++;
        }

        char[] chars = ((String) value).toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int value_ = values[j % values.length];
            // A zero value ends decoding early and leaves the remaining characters unchanged.
            if (value_ == 0) {
                break;
            }
            char c = chars[j];
            chars[j] = (char) (c ^ value_);
        }

        names[pos] = new String(chars);
        return pos;
    }
}
