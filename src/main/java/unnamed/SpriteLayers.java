/*
 * Keeps sprites in 15 static draw layers, each an array resized through Sprite.resizeArray. add
 * records the layer in the sprite so remove can find it again; remove also reports the sprite to
 * the current Mission as a kill when the mission type is 2, and collides tests two sprites'
 * bounding boxes with Collision.
 */
package unnamed;

public final class SpriteLayers {
    public static Sprite[][] layers;
    public static final String[] EMPTY = new String[0];

    /**
     * Construction calls reset, so creating an instance discards every sprite already held in the
     * static layers.
     */
    public SpriteLayers() {
        reset();
    }

    /**
     * Grows the layer by one and appends. layerIndex records the layer so remove() can find the sprite.
     * The layer must be 0..14.
     */
    public static void add(final int layer, final Sprite addedSprite) {
        final int length = layers[layer].length;
        layers[layer] = Sprite.resizeArray(layers[layer], length, 1);
        addedSprite.layerIndex = (byte)layer;
        layers[layer][length] = addedSprite;
    }

    private static void removeAt(final int layer, final int index) {
        layers[layer] = Sprite.resizeArray(layers[layer], index, -1);
    }

    private void removeFrom(final int layer, final Sprite key) {
        // Scans from the end and removes only the first match it meets; a sprite not in the layer
        // leaves it unchanged.
        int index = layers[layer].length;
        while (--index >= 0) {
            if (key == layers[layer][index]) {
                removeAt(layer, index);
                break;
            }
        }
    }

    public final void remove(final Sprite removedSprite) {
        // The kill below is reported even when the sprite was not found in its layer.
        removeFrom(removedSprite.layerIndex, removedSprite);
        // During a type 2 mission, removal counts as a kill. Sprite id 2 reports 32 when animationVariant
        // is 2, 31 when it is 1, and its own id otherwise.
        if (Mission.getInstance().type == 2) {
            if (removedSprite.spriteId == 2 && removedSprite.animationVariant == 2) {
                Mission.getInstance().onKill((byte)32);
                return;
            }
            else if (removedSprite.spriteId == 2 && removedSprite.animationVariant == 1) {
                Mission.getInstance().onKill((byte)31);
                return;
            }
            else if (removedSprite.spriteId == 2 && removedSprite.animationVariant == 0) {
            }
            Mission.getInstance().onKill((byte)removedSprite.spriteId);
        }
    }

    public static void reset() {
        layers = new Sprite[15][0];
    }

    public static final boolean collides(final Sprite firstSprite, final int firstBoundsMode, final Sprite secondSprite, final int secondBoundsMode) {
        // Each box is the sprite's position plus the left and top offsets for its bounds mode,
        // with that mode's width and height.
        return Collision.intersects(firstSprite.x + firstSprite.getLeft(firstBoundsMode), firstSprite.y + firstSprite.getTop(firstBoundsMode), firstSprite.getWidth(firstBoundsMode), firstSprite.getHeight(firstBoundsMode), secondSprite.x + secondSprite.getLeft(secondBoundsMode), secondSprite.y + secondSprite.getTop(secondBoundsMode), secondSprite.getWidth(secondBoundsMode), secondSprite.getHeight(secondBoundsMode));
    }
}
