// The dialogue state of one side (left or right) of the story portrait talk; setLeftSpeaker
// and setRightSpeaker replace it with a fresh instance whenever the speaker changes.
package unnamed;

public final class Dialogue {
}
