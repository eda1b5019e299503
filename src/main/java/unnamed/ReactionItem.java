package unnamed;

/**
 * số mệnh Sau phục hồi vật
 */
public final class ReactionItem extends BaseItem {
    public int lifeReply;
    public int angerReaction;
    public int lifeReplyPercent;
    public int angerReactionPercent;

    public ReactionItem(int id, String name, String description, int value,
                        int lifeReply, int angerReaction, int lifeReplyPercent, int angerReactionPercent, int price) {
        super(id, name, description, value);
        category = 0;
        this.lifeReply = lifeReply;
        this.angerReaction = angerReaction;
        this.lifeReplyPercent = lifeReplyPercent;
        this.angerReactionPercent = angerReactionPercent;
        this.price = price;
    }

    public final String toString() {
        StringBuffer result = new StringBuffer();
        if (!"".equals(name)) {
            result.append(name + "，");
        }

        if (lifeReply != 0) {
            result.append("Cuộc sống trả lời:");
            result.append(lifeReply);
            result.append("，");
        }

        if (angerReaction != 0) {
            result.append("Phản ứng giận dữ:");
            result.append(angerReaction);
            result.append("，");
        }

        if (lifeReplyPercent != 0) {
            result.append("Cuộc sống trả lời:");
            result.append(lifeReplyPercent);
            result.append("%，");
        }

        if (angerReactionPercent != 0) {
            result.append("Phản ứng giận dữ:");
            result.append(angerReactionPercent);
            result.append("%，");
        }

        if (price != 0) {
            result.append("Mua Giá:");
            result.append(price);
            result.append("。");
        }

        return result.toString();
    }
}
