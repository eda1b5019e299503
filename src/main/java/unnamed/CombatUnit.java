/*
 * Shared combat logic for map units, driven by an integer state that picks the animation row.
 * startAttack enters state 1, landed hits put the target in state 2 or 4, and update advances the
 * current row each tick, choosing the next state once the animation finishes. During an attack,
 * the tick where the animation's elapsed value is 50 resolves hits against overlapping units and
 * triggers through calculateDamage and applyHealthDelta. Buffs kept in effects add to the bonus
 * arrays, which subclasses fold into getStat through addBonus. render applies periodic damage and
 * expires buffs each frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class CombatUnit extends Sprite implements StatLabels, FrameTable {

    public boolean selected;
    public int health;
    public int armor;
    public int range = 32;
    public boolean stunned = false;
    /**
     * Idle ticks allowed per combo slot before comboStep falls back to 0; indexed by the same slot
     * as FrameTable.frames.
     */
    private static int[] idleLimits = new int[]{10, 6, 6, 6};
    public boolean casting;
    public int comboStep;
    /**
     * Raised by 5 in applyHealthDelta and in update's attack step, each only while below 500;
     * usePotion clamps it to 500.
     */
    public int fury;
    public int state;
    private Vector effects = new Vector();
    private boolean attacked;
    private int idleTimer = 0;
    private int tick;
    private CachedAnimation effectSprite;
    private boolean showingEffect;
    /**
     * Summed over active buffs by applyBuff, read by addBonus, and handed back to each Buff's
     * removeModifier on expiry.
     */
    public int[] attackBonus = new int[2];
    public int[] defenseBonus = new int[2];
    public int[] speedBonus = new int[2];
    /**
     * [0] is the damage dealt and [1] the render-tick interval; applyBuff overwrites both rather
     * than adding, so the latest buff sets them.
     */
    public int[] periodicDamage = new int[2];

    public CombatUnit(int id, Sprite target, Pathfinder pathfinder) {
        super(id, target, pathfinder);
    }

    /**
     * Returns -1 when the other sprite is farther than range, measured by the other sprite's
     * distanceTo.
     */
    public final int directionIfInRange(Sprite other) {
        if (other.distanceTo(this) > range) {
            return -1;
        }

        return directionTo(other);
    }

    /**
     * Picks the axis with the larger offset, ties going horizontal: offset (10, 30) gives 0, (10,
     * -30) gives 1, (30, 5) gives 3, and (-30, 5) or the same point gives 2.
     */
    public final int directionTo(Sprite other) {
        int result = 0;
        if (x < other.x) {
            if (Math.abs(other.x - x) < Math.abs(other.y - y)) {
                if (y < other.y) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                result = 3;
            }
        } else if (Math.abs(other.x - x) < Math.abs(other.y - y)) {
            if (y < other.y) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            result = 2;
        }

        return result;
    }

    public final boolean isIdle() {
        if (state != 0) {
            return false;
        }

        return true;
    }

    /**
     * Only a solid unit still moving after the base collision flags each interactable whose body
     * region overlaps its own as finishing.
     */
    public void collide(TileMap map) {
        if (solid) {
            super.collide(map);
            if (moving) {
                int index = 0;

                while (true) {
                    if (index >= map.interactables.size()) {
                        break;
                    }

                    AnimatedSprite item = (AnimatedSprite) map.interactables.elementAt(index);
                    if (CachedAnimation.overlapsBody(item.animation.currentFrame().getRegions(),
                            item.getX(), item.getBottom(), animation.currentFrame().getRegions(), getX(), y)) {
                        item.isFinishing = true;
                    }

                    ++index;
                }
            }
        }
    }

    /**
     * Clears the hit flag so the new swing starts with no recorded contact.
     */
    public final void startAttack() {
        attacked = false;
        setState(1);
    }

    public final boolean canAct() {
        if (!(super.canAct()) || !isFree()) {
            return false;
        }

        return true;
    }

    /**
     * Free means state 0 and not stunned; canAct and the step methods below refuse or do nothing
     * otherwise.
     */
    public final boolean isFree() {
        if (state == 0 && !stunned) {
            return true;
        }

        return false;
    }

    public final void stepUp(TileMap map, boolean b) {
        if (!isFree()) {
            return;
        }

        super.stepUp(map, b);
    }

    public final void stepDown(TileMap map, boolean b) {
        if (!isFree()) {
            return;
        }

        super.stepDown(map, b);
    }

    public final void stepLeft(TileMap map, boolean b) {
        if (!isFree()) {
            return;
        }

        super.stepLeft(map, b);
    }

    public final void stepRight(TileMap map, boolean b) {
        if (!isFree()) {
            return;
        }

        super.stepRight(map, b);
    }

    /**
     * Resets the animation so the new state's row starts over; entering state 2 also starts the
     * hit overlay drawn by renderOverlay.
     */
    public final void setState(int state) {
        this.state = state;
        animation.reset();
        if (state == 2) {
            showingEffect = true;
        }

        refresh();
    }

    public void update(TileMap map) {
        // The slot picks both the attack row offset and the idle limit from comboStep.
        int frameSlot = comboStep % FrameTable.frames.length;
        switch (state) {
            case 0:
                super.update(map);
                break;
            case 1:
                animation.advance(direction + FrameTable.frames[frameSlot], 1);
                // Contact is checked only on the tick when elapsed is exactly 50; on other ticks
                // the attack row just plays.
                if (animation.elapsed != 50) {
                    break;
                }

                if (attacked && fury < 500) {
                    fury += 5;
                }

                Sprite other = map.sprites.head;
                while (other != null) {
                    if (other instanceof CombatUnit) {
                        CombatUnit unit = (CombatUnit) other;
                        // Skips itself, units at zero health, non-solid units, its own faction,
                        // and any pairing that involves faction 2.
                        if (!unit.equals(this) && unit.health > 0 && unit.solid && unit.faction != faction
                                && unit.faction != 2 && faction != 2) {
                            // A primary overlap puts the target in state 2 and lets an Enemy
                            // attacker add its buffs. Failing that, Enemy targets whose enemyKind
                            // is at most 1 can still be hit through the type 3 against type 0
                            // region check, which puts them in state 4.
                            if (CachedAnimation.overlapsAttack(animation.currentFrame().getRegions(),
                                    getX(), y, unit.animation.currentFrame().getRegions(), unit.getX(), unit.y)) {
                                attacked = true;
                                unit.applyHealthDelta(-calculateDamage(unit));
                                unit.setDirection(getDirection());
                                unit.setState(2);
                                if (this instanceof Enemy) {
                                    ((Enemy) this).inflictBuffs(unit);
                                }
                            } else if (unit instanceof Enemy && ((Enemy) unit).config.enemyKind <= 1 &&
                                    CachedAnimation.overlapsByType(animation.currentFrame().getRegions(),
                                            getX(), y, 3, unit.animation.currentFrame().getRegions(),
                                            unit.getX(), unit.y, 0)) {
                                attacked = true;
                                unit.applyHealthDelta(-calculateDamage(unit));
                                unit.setDirection(getDirection());
                                unit.setState(4);
                            }
                        }
                    }
                    other = other.next;
                }

                int index = 0;
                while (index < map.triggers.size()) {
                    AnimatedSprite trigger = (AnimatedSprite) map.triggers.elementAt(index);
                    // Triggers at offsetY 0 are flagged to finish when their type 1 region
                    // overlaps this unit's type 1 region.
                    if (trigger.offsetY == 0
                            && CachedAnimation.overlapsByType(trigger.animation.currentFrame().getRegions(),
                            trigger.getX(), trigger.getBottom(), 1, animation.currentFrame().getRegions(), getX(), y, 1)) {
                        trigger.isFinishing = true;
                    }

                    ++index;
                }
                break;
            case 2:
                // Rows 12, 16 and 20 are offset by direction; states 4 and 5 share row 20, while 6
                // and 7 play fixed rows 25 and 38 whatever the facing.
                animation.advance(direction + 12, 1);
                break;
            case 3:
                animation.advance(direction + 16, 1);
                break;
            case 4:
                animation.advance(direction + 20, 1);
                break;
            case 5:
                animation.advance(direction + 20, 1);
                break;
            case 6:
                animation.advance(25, 1);
                break;
            case 7:
                animation.advance(38, 1);
                break;
        }

        // On finish, an attack calls onAttackEnd, and state 2 goes to 5 at zero health or to 0
        // otherwise. State 5, and state 4 at zero health, run dropLoot for faction 3; dropLoot
        // assigns state 0 directly, so the drop does not repeat. Every other state returns to 0.
        if (animation.isFinished()) {
            if (state == 1) {
                onAttackEnd();
            } else if (state == 5) {
                if (faction == 3) {
                    dropLoot(map);
                    PlayScene.showKillIcon = true;
                    PlayScene.killCount++;
                    PlayScene.killIconTimer = 0;
                }
            } else if (state == 2) {
                if (health <= 0) {
                    setState(5);
                } else {
                    setState(0);
                }
            } else if (state == 4) {
                if (health <= 0) {
                    if (faction == 3) {
                        dropLoot(map);
                        PlayScene.showKillIcon = true;
                        PlayScene.killCount++;
                        PlayScene.killIconTimer = 0;
                    }
                } else {
                    setState(0);
                }
            } else {
                setState(0);
            }
        }

        // In states 0 and 6 the idle count grows and, once past the slot's limit, drops the combo:
        // slot 0 allows 10 ticks and resets on the 11th. Any state other than 1 resets both at
        // once.
        if (state == 0 || state == 6) {
            ++idleTimer;
            if (idleTimer > CombatUnit.idleLimits[frameSlot]) {
                idleTimer = 0;
                comboStep = 0;
            }
        } else if (state != 1) {
            idleTimer = 0;
            comboStep = 0;
        }
    }

    /**
     * Subclasses such as ArcherTower act first and then call this to return to state 0 and advance
     * the combo.
     */
    public void onAttackEnd() {
        setState(0);
        attacked = false;
        ++comboStep;
    }

    /**
     * Only Enemy units drop anything. Each drop entry rolls randomRange(0, 100) against
     * dropChance, and categories 0 to 3 map onto a GameData array; any other category adds
     * nothing. A pickup is placed on the unit's tile only when at least one item rolled, while
     * gold and experience are awarded every time.
     */
    private void dropLoot(TileMap map) {
        state = 0;
        solid = false;
        if (this instanceof Enemy) {
            Enemy enemy = (Enemy) this;
            Vector loot = new Vector();
            int count = 0;
            int index = 0;
            while (index < enemy.config.drops.length) {
                IntTriple drop = enemy.config.drops[index];
                BaseItem item = null;
                if (Util.randomRange(0, 100) < drop.dropChance) {
                    switch (drop.itemCategory) {
                        case 0: {
                            item = GameData.potions[drop.itemIndex];
                            break;
                        }
                        case 1: {
                            item = GameData.equipment[drop.itemIndex];
                            break;
                        }
                        case 2: {
                            item = GameData.questItems[drop.itemIndex];
                            break;
                        }
                        case 3: {
                            item = GameData.materials[drop.itemIndex];
                            break;
                        }
                    }
                }

                if (item != null) {
                    loot.addElement(item);
                    count++;
                }

                ++index;
            }

            BaseItem[] items = null;
            if (count != 0) {
                items = new BaseItem[count];
                loot.copyInto(items);
            }

            if (items != null) {
                map.itemDrops.addElement(new ItemPickup(tileX, tileY, items));
            }

            GameData.gold += Util.randomRange(enemy.config.goldMin, enemy.config.goldMax);
            GameData.player.addExperience(enemy.config.expReward);
            if (enemy.config.enemyKind == 2) {
                GameLoader.findByName(map.mapName);
            }
        }
    }

    public void render(Graphics graphics, int xOffset, int yOffset) {
        // tick counts render calls. Periodic damage needs both entries nonzero and lands when tick
        // reaches a multiple of the interval, then restarts the count, so an interval of 30 hits
        // every 30 frames.
        ++tick;
        if (health > 0) {
            if (periodicDamage[0] != 0 && periodicDamage[1] != 0 && tick % periodicDamage[1] == 0) {
                applyHealthDelta(-periodicDamage[0]);
                tick = 0;
            }
        } else {
            // At zero health every buff is released and its modifier removed, emptying effects.
            while (effects.size() > 0) {
                Buff buff = (Buff) effects.elementAt(0);
                buff.effect.release();
                buff.effect = null;
                effects.removeElement(buff);
                buff.removeModifier(this);
            }
        }

        if (solid) {
            if (faction == 3 && GameConfig.showEnemyHealth) {
                int barX = x - xOffset;
                int barY = y - yOffset;
                graphics.setColor(0xFFFF0000);
                // Bar width scales to 40 at full health: 50 health of a getStat(1) of 200 draws 10
                // wide.
                graphics.fillRect(barX - 20, barY - 60, health * 40 / getStat(1), 3);
                graphics.setColor(0xFF000000);
                graphics.drawRect(barX - 20, barY - 60, 40, 3);
            }

            super.render(graphics, xOffset, yOffset);
            if (faction != 2) {
                int index = 0;
                while (index < effects.size()) {
                    Buff buff = (Buff) effects.elementAt(index);
                    // Each drawn frame uses up one unit of the buff's duration; the index
                    // decrement after removal keeps the next buff, shifted down a slot, from being
                    // skipped.
                    if (buff.framesLeft > 0) {
                        buff.framesLeft--;
                        buff.effect.advance(0, -1);
                        buff.effect.draw(graphics, x - xOffset, y - yOffset);
                    }

                    if (buff.framesLeft == 0) {
                        buff.effect.release();
                        buff.effect = null;
                        effects.removeElement(buff);
                        buff.removeModifier(this);
                        --index;
                    }

                    ++index;
                }
            }
        }
    }

    /**
     * The slow applies to the current speed, so buffs compound: speed 8 with a 25 percent slow
     * becomes 6.
     */
    public final void applyBuff(int index, int duration) {
        ItemInfo info = GameData.buffs[index];
        CachedAnimation effect = new CachedAnimation("/" + info.effectAnim);
        Buff buff = new Buff(index, duration, effect);
        effects.addElement(buff);
        ItemInfo buffInfo = GameData.buffs[buff.skillIndex];
        setSpeed(speed * (100 - buffInfo.slowPercent) / 100);
        attackBonus[0] += buffInfo.attackBonus[0];
        attackBonus[1] += buffInfo.attackBonus[1];
        defenseBonus[0] += buffInfo.defenseBonus[0];
        defenseBonus[1] += buffInfo.defenseBonus[1];
        speedBonus[0] += buffInfo.speedBonus[0];
        speedBonus[1] += buffInfo.speedBonus[1];
        periodicDamage[0] = buffInfo.attackRate[0];
        periodicDamage[1] = buffInfo.attackRate[1];
    }

    /**
     * Matches by the buff table index that was passed to applyBuff.
     */
    public final boolean hasBuff(int index) {
        for (int i = 0; i < effects.size(); ++i) {
            if (((Buff) effects.elementAt(i)).skillIndex == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hit overlay is loaded on first use and kept until dispose; after each entry into state 2
     * it plays until finished.
     */
    public void renderOverlay(Graphics graphics, int xOffset, int yOffset) {
        super.renderOverlay(graphics, xOffset, yOffset);
        if (showingEffect) {
            if (effectSprite == null) {
                effectSprite = new CachedAnimation("/dg");
            }

            effectSprite.advance(0, 1);
            effectSprite.draw(graphics, x - xOffset, y - yOffset - (height >> 1));
            if (effectSprite.isFinished()) {
                showingEffect = false;
            }
        }
    }

    /**
     * Health is clamped to the range 0 to getStat(1): 90 of 100 healed by 20 ends at 100 and shows
     * 100, ten times the real gain. Any negative delta, periodic damage included, puts the unit
     * into state 2.
     */
    public final void applyHealthDelta(int delta) {
        if (fury < 500) {
            fury += 5;
        }

        int previousHealth = health;
        health = health + delta < getStat(1) ? health + delta : getStat(1);
        health = health < 0 ? 0 : health;
        FloatingText text = new FloatingText();
        text.healthChange = (health - previousHealth) * 10;
        text.posX = x;
        text.posY = y - height;
        PlayScene.floatingTexts.addElement(text);
        if (delta < 0) {
            setState(2);
        }
    }

    /**
     * As used here, index 1 caps health, 3 and 4 bound base damage, 9 is a chance out of 1000 of
     * adding 10, and the target's 11 is subtracted from damage.
     */
    public abstract int getStat(int index);

    /** Buff bonuses ([0] flat, [1] percent): attack on stats 3/4, defence on 11, speed on 15. */
    protected final int addBonus(int index, int value) {
        // With a value of 20 and a bonus pair {5, 10}, the result is 20 + 5 + 2 = 27; indices
        // without a pair pass through unchanged.
        int[] bonus = index == 3 || index == 4 ? attackBonus : index == 11 ? defenseBonus : index == 15 ? speedBonus : null;
        if (bonus == null) {
            return value;
        }
        return value + bonus[0] + value * bonus[1] / 100;
    }

    /**
     * Consumes one item and sets health and fury directly, so unlike applyHealthDelta it raises no
     * fury and changes no state. With max health 200, health 120, a flat 30 and 10 percent, the
     * result is 170; fury percentages are of 500.
     */
    public final void usePotion(ReactionItem bonus) {
        bonus.removeCount(1);
        int prevHealth = health;
        int prevFury = fury;
        int targetHealth = health + bonus.hpRestore + bonus.hpRestorePercent * getStat(1) / 100;
        int targetFury = fury + bonus.furyRestore + bonus.furyRestorePercent * 500 / 100;
        targetHealth = targetHealth < getStat(1) ? targetHealth : getStat(1);
        targetFury = targetFury < 500 ? targetFury : 500;
        FloatingText text = new FloatingText();
        text.healthChange = (targetHealth - prevHealth) * 10;
        text.furyChange = targetFury - prevFury;
        text.posX = x;
        text.posY = y - height;
        PlayScene.floatingTexts.addElement(text);
        health = targetHealth;
        fury = targetFury;
    }

    private int calculateDamage(CombatUnit target) {
        // Base damage is getStat(3) plus a random remainder below the spread, so stats of 10 and
        // 15 give 10 to 14.
        int dmg = getStat(3) + ((getStat(4) == getStat(3)) ? 0 : (Util.nextNonNegative() % (getStat(4) - getStat(3))));
        int rnd = Util.randomRange(0, 1000);
        if (rnd < getStat(9)) {
            dmg += getStat(10);
        }
        // Target defence is subtracted after the bonus roll, and the result never drops below 1.
        dmg -= target.getStat(11);
        if (dmg < 1) {
            dmg = 1;
        }

        return dmg;
    }

    /**
     * Also releases the lazily loaded hit overlay.
     */
    public void dispose() {
        super.dispose();
        if (effectSprite != null) {
            effectSprite.release();
            effectSprite = null;
        }
    }

    /**
     * Moves in whole speed increments while the next tile is passable, so it can overshoot: 10
     * steps at speed 4 moves 12. A negative steps value moves north while still facing south. The
     * map is asked to recentre when cameraTargetId equals width.
     */
    public final void moveSouth(TileMap map, int steps) {
        direction = 0;
        if (steps > 0) {
            int moved = 0;
            while (moved < steps) {
                if (!map.isPassable(x / TileMap.tileSize, (y + speed) / TileMap.tileSize)) {
                    break;
                }

                y += speed;
                moved += speed;
            }
        } else if (steps < 0) {
            int moved = 0;
            while (moved > steps) {
                if (!(map.isPassable(x / TileMap.tileSize, (y - speed) / TileMap.tileSize))) {
                    break;
                }

                y -= speed;
                moved -= speed;
            }
        }

        if (GameData.cameraTargetId == width) {
            map.needsCenter = true;
        }

        map.markDirty();
    }

    /**
     * Counterpart of moveSouth facing 1: positive steps go up, negative steps go down.
     */
    public final void moveNorth(TileMap map, int steps) {
        direction = 1;
        if (steps > 0) {
            int moved = 0;
            while (moved < steps) {
                if (!map.isPassable(x / TileMap.tileSize, (y - speed) / TileMap.tileSize)) {
                    break;
                }

                y -= speed;
                moved += speed;
            }
        } else if (steps < 0) {
            int moved = 0;
            while (moved > steps) {
                if (!(map.isPassable(x / TileMap.tileSize, (y + speed) / TileMap.tileSize))) {
                    break;
                }

                y += speed;
                moved -= speed;
            }
        }

        if (GameData.cameraTargetId == width) {
            map.needsCenter = true;
        }

        map.markDirty();
    }

    /**
     * Horizontal counterpart facing 3; unlike the vertical moves, it does not call markDirty.
     */
    public final void moveEast(TileMap map, int steps) {
        direction = 3;
        if (steps > 0) {
            int moved = 0;
            while (moved < steps) {
                if (!(map.isPassable((x + speed) / TileMap.tileSize, y / TileMap.tileSize))) {
                    break;
                }

                x += speed;
                moved += speed;
            }
        } else if (steps < 0) {
            int moved = 0;
            while (moved > steps) {
                if (!(map.isPassable((x - speed) / TileMap.tileSize, y / TileMap.tileSize))) {
                    break;
                }

                x -= speed;
                moved -= speed;
            }
        }

        if (GameData.cameraTargetId == width) {
            map.needsCenter = true;
        }
    }

    /**
     * Faces 2 and moves left for positive steps, right for negative.
     */
    public final void moveWest(TileMap map, int steps) {
        direction = 2;
        if (steps > 0) {
            int moved = 0;
            while (moved < steps) {
                if (!map.isPassable((x - speed) / TileMap.tileSize, y / TileMap.tileSize)) {
                    break;
                }

                x -= speed;
                moved += speed;
            }
        } else if (steps < 0) {
            int moved = 0;
            while (moved > steps) {
                if (!map.isPassable((x + speed) / TileMap.tileSize, y / TileMap.tileSize)) {
                    break;
                }

                x += speed;
                moved -= speed;
            }
        }

        if (GameData.cameraTargetId == width) {
            map.needsCenter = true;
        }
    }
}
