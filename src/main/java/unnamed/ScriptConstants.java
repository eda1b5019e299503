package unnamed;

// Operand counts of each script opcode, as ScriptRunner.stepScript reads them:
// STRING_COUNTS[op] UTF strings and INT_COUNTS[op] ints follow the opcode in a .sc file;
// -1 means the count itself is stored in the file as an int before the operands.
public interface ScriptConstants {
    int[] STRING_COUNTS = {
        1, 1, 1, 1, -1, 0, 0, 0, 0, 1,     // 0-9
        0, 2, 0, 0, 0, -1, 0, 3, 0, 0,     // 10-19
        0, 0, 0, 0, 1, 0, 0, 1, 0, 0,      // 20-29
        1, 0, 0, 0, 0, 1, 0, 0, 1, 0,      // 30-39
        1, 0, 0, 0, 0, 0, 0, 0, 0, 0,      // 40-49
        0, 1, 0, 0, 0, 0, 0, 1, 0, 2,      // 50-59
        1, 1, 1, 0, 1, 1, 0, 1, 0, 2,      // 60-69
        0, 0, 0, 1, 1                      // 70-74
    };
    int[] INT_COUNTS = {
        1, 2, 2, 2, 0, 3, 3, 2, 3, 2,      // 0-9
        0, 0, 0, 1, 1, 0, 0, 0, 0, -1,     // 10-19
        1, 1, 1, 3, 8, 0, 2, 2, 2, 0,      // 20-29
        2, 1, 1, 0, 1, 1, 0, -1, 6, 3,     // 30-39
        1, 0, 2, 1, 2, 1, 3, 1, 1, 1,      // 40-49
        3, 0, 0, 2, 0, 0, 0, 11, 1, 5,     // 50-59
        1, 0, 0, 0, 1, 1, 0, 0, 2, 1,      // 60-69
        1, 1, 3, 2, 0                      // 70-74
    };
}
