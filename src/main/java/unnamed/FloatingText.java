package unnamed;

/**
 * A number that rises over a sprite: health change and fury change, aged by PlayScene.renderWorld.
 */
public final class FloatingText {
    public int posX;
    public int posY;
    public int healthChange;
    public int furyChange;
    public int age;
    public int lifetime = 20;
}
