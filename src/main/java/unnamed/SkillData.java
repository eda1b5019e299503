package unnamed;

// A speaker record of Npc.bin: the name shown in dialogues, the body sprite sheet of the NPC,
// and the face (portrait) animation shown beside its lines ("" = none)
public final class SkillData {
    public String name;
    public String spriteName;
    public String imagePath;

    public SkillData(String name, String spriteName, String imagePath) {
        this.name = name;
        this.spriteName = spriteName;
        this.imagePath = imagePath;
    }
}
