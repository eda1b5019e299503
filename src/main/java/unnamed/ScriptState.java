/*
 * Per-owner state of a script interpreter. It holds parallel per-instruction arrays (codes,
 * strings, intArgs) indexed by pc, a variable space of globals followed by locals, and a stack
 * that saves the caller's locals across calls. Accessors read the arguments of the instruction at
 * pc and resolve variable references.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptState {
    public boolean sleeping;
    public int codeLength;
    public int pc;
    public boolean isRunning;
    public boolean skipWaits;
    public Vector globals;
    public Vector locals;
    public short[] codes;
    public String[][] strings;
    public int[][] intArgs;
    private Stack scopeStack;
    public Hashtable functions;
    public boolean failed;
    public long sleepTime;
    public boolean runsThrough;
    public Sprite owner;
    private static int VAR_REF_BASE;
    
    public ScriptState(final Sprite owner) {
        this.globals = new Vector();
        this.locals = new Vector();
        this.scopeStack = new Stack();
        this.functions = new Hashtable();
        this.owner = owner;
    }
    
    /**
     * Starts at the entry of the function registered as main, or at instruction 0 when none is
     * registered.
     */
    public final void selectMain() {
        final ScriptSymbol scriptSymbol;
        if ((scriptSymbol = (ScriptSymbol)this.functions.get("main")) == null) {
            this.pc = 0;
            return;
        }
        this.pc = scriptSymbol.entryIndex;
    }
    
    /**
     * Lists the current instruction's int arguments, then its strings in quotes.
     */
    public final String toString() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("Tham số:");
        for (int i = 0; i < this.intArgs[this.pc].length; ++i) {
            sb.append(this.intArgs[this.pc][i]);
            sb.append(" ");
        }
        for (int j = 0; j < this.strings[this.pc].length; ++j) {
            sb.append("\"");
            sb.append(this.strings[this.pc][j]);
            sb.append("\"");
            sb.append(" ");
        }
        return sb.toString();
    }
    
    public final int getArg(final int index) {
        final int value;
        // Values at or above VAR_REF_BASE are variable references: globals first, then locals
        if ((value = this.intArgs[this.pc][index]) >= ScriptState.VAR_REF_BASE) {
            // With VAR_REF_BASE 1048576, argument 1048579 names variable 3, and with 2 globals
            // that is locals[1]. Literals must stay below the base, and negative values are always
            // literals.
            final int varIndex = value - ScriptState.VAR_REF_BASE;
            if (varIndex < this.globals.size()) {
                return ((ScriptVariable)this.globals.elementAt(varIndex)).getValue();
            }
            return ((ScriptVariable)this.locals.elementAt(varIndex - this.globals.size())).getValue();
        }
        else {
            return value;
        }
    }
    
    public final boolean hasFlag(int n) {
        // The parameter is overwritten: the result depends only on whether the current
        // instruction's first int argument is nonzero.
        if ((n = this.intArgs[this.pc][0]) != 0) {
            return true;
        }
        return false;
    }
    
    public final String getString(final int index) {
        return this.strings[this.pc][index];
    }
    
    /**
     * Searches the current scope only and returns the first variable with that name.
     */
    public final ScriptVariable findLocal(final String name) {
        for (int i = 0; i < this.locals.size(); ++i) {
            final ScriptVariable scriptVariable;
            if ((scriptVariable = (ScriptVariable)this.locals.elementAt(i)).name.equals(name)) {
                return scriptVariable;
            }
        }
        return null;
    }
    
    public final void pushLocals() {
        this.scopeStack.addElement(this.locals);
        this.locals = new Vector();
    }
    
    /**
     * Must pair with an earlier pushLocals. The current scope's variables are emptied before the
     * caller's are restored.
     */
    public final void popLocals() {
        this.locals.removeAllElements();
        this.locals = (Vector)this.scopeStack.pop();
    }
    
    static {
        ScriptState.VAR_REF_BASE = 1048576;
    }
}
