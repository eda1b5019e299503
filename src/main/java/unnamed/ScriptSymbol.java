package unnamed;

// An entry of a script's function table: name, declared argument count and instruction address
public final class ScriptSymbol {
    public String name;
    public int argCount;
    public int entryIndex;

    public ScriptSymbol(String name, int argCount, int index) {
        this.name = name;
        this.argCount = argCount;
        this.entryIndex = index;
    }
}
