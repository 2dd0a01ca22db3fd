// A speaker role of the story dialogue portraits: ConditionRegistry keeps one per portrait
// slot in leftRoles and rightRoles, and setLeftSpeaker/setRightSpeaker rewind every role's
// progress before the new speaker is activated.
package unnamed;

public final class Role {
    /**
     * progress[0] is the role's step counter; it is set back to 0 whenever the speaker on its side
     * changes.
     */
    public int[] progress = new int[1];
}
