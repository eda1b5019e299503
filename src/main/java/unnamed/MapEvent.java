package unnamed;

/**
 * Represents a scripted trigger on the map that can activate a script when the player triggers it.
 */
public final class MapEvent {
	public int type;
	public Rect area;
	private Sprite owner;
	public String script;
	public boolean runsThrough;


	/**
	 * Creates a string for this MapEvent, to be used in debugging
	 *
	 * @return A string for this MapEvent
	 */
	public final String toString() {
		return
			new StringBuffer().append("event[").
				append("script=").append(this.script).
				append(" npc=").append(this.owner.width).
				append(" rect=").append(this.area).
				append(" stype=").append(this.type).
				append("]").toString();
	}

	/**
	 * Initializes this MapEvent with the specified owner
	 */
	public MapEvent(boolean enabled, Sprite owner) {
		this.owner = owner;
	}

	/**
	 * Runs the script associated with this MapEvent, if it's type requires it
	 *
	 * @param scene The scene of the game currently active
	 * @return Whether or not the script was activated
	 */
	public final boolean trigger(PlayScene scene) {
		boolean result = false;
		// get the active character (i.e the player)
		Sprite player = scene.getActivePlayer();
		TileMap level = scene.level;
		// runs once and removes itself from the map
		if (this.type == 1) {
			ScriptRunner.addScript(ScriptRunner.loadScript(this.script,
				this.owner, this.runsThrough));
			this.removeFrom(level);
			return true;
		}

		// the player is inside the area
		if (this.type == 0 && player.interactable) {
			if (!this.area.contains(player.x, player.y)) {
				return result;
			}
			// the player is inside the area; runs once and removes itself
		} else if (this.type == 4) {
			if (!this.area.contains(player.x, player.y)) {
				return result;
			}
			ScriptRunner.addScript(ScriptRunner.loadScript(this.script,
				this.owner, this.runsThrough));
			this.removeFrom(level);
			return true;
			// the player stands next to the owner and presses the key
		} else if (this.type == 2) {
			// Nothing fires when the owner is not solid or when the player is itself the owner.
			if (!this.owner.solid || player.equals(this.owner)) {
				return result;
			}
			if (player.isAdjacentTo(this.owner) && GameData.isFirePressed()) {
				// The owner takes the player's direction before the script starts.
				this.owner.setDirection(player.getDirection());
			} else {
				return result;
			}
			// the player stands on the area's tile and presses the key
		} else if (this.type == 3) {
			// The tile comes from the area's top-left corner, e.g. x = 40 with 16-pixel tiles
			// gives column 2.
			if (!player.isAt(this.area.x / TileMap.tileSize,
				this.area.y / TileMap.tileSize)
				|| !GameData.isFirePressed()) {
				return result;
			}
		} else {
			return result;
		}
		// Types 0, 2 and 3 reach this point and stay registered, so they can fire again.
		ScriptRunner.addScript(ScriptRunner.loadScript(this.script,
			this.owner, this.runsThrough));
		return true;
	}

	/**
	 * Removes this MapEvent from the specified map
	 * @param map The map to remove this from
	 */
	private synchronized void removeFrom(TileMap map) {
		map.mapEvents.removeElement(this);
	}

}
