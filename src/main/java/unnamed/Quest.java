package unnamed;

// A follow-up task entry of a quest's rewards (Mission.bin); the game does not support them
public final class Quest {
}
