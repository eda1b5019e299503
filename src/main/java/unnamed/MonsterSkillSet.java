package unnamed;

// The requirement list of a quest (Mission.bin); scripts check requirements themselves
public final class MonsterSkillSet {
    public StatsReader[] statReaders;
    public StreamSkipper[] skippers;
}
