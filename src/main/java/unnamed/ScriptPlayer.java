/*
 * Loads a binary script resource into a list of String[] commands and plays it against
 * ConditionRegistry one command at a time. loadScript() appends each decoded command to commands.
 * Each step() first runs processPending(), which asks the registry to carry out every pending
 * command and drops those whose call returns true, setting advanced. When advanced is set, step()
 * moves the next command from commands into pending and clears the flag, so commands normally run
 * one after another. Opcodes 6 and 23 in mode 1 set advanced early, so later commands start while
 * the move goes on.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Plays a script as a queue: step() moves the head of commands into pending, and processPending()
 * removes each pending entry once its registry check passes, which lets step() move the next one.
 */
public final class ScriptPlayer implements ScriptHost {

  // -------------------
  // Fields
  // -------------------
  public Vector commands = new Vector<>();
  /**
   * Commands moved in by step() and not yet finished; each entry is the same String[] that
   * loadScript() built, with the opcode text at index 0.
   */
  public Vector pending = new Vector<>();
  /**
   * Position in commands that step() takes the next command from; it starts at 0, so each move
   * takes the head of the queue.
   */
  public int index;
  /**
   * Set when a pending command finishes or hands over early, and cleared by step() after it moves
   * one command; starting true lets the first step() move the first command without waiting.
   */
  public boolean advanced = true;
  /**
   * Ticks left for the opcode 7 wait; decremented once on every processPending() pass while that
   * wait is pending.
   */
  public long waitTicks = 0;
  /**
   * Marks that waitTicks was already loaded from the current opcode 7 entry, so later passes count
   * down instead of reloading it; reset when the wait ends.
   */
  public boolean timerStarted = false;
  /**
   * Shared by opcodes 6 and 23 in mode 1: it keeps the early hand-over from setting advanced on
   * every pass, and is cleared when the move completes.
   */
  public boolean flagLatched = false;
  /**
   * Opcode of the pending entry that processPending() last looked at.
   */
  public int currentOp;


  // -------------------
  // Load Script Method
  // -------------------
  public final void loadScript(String scriptName) {
    // Resolves the script as a classpath resource at /Scripts/<name>.dat; if none is found the
    // stream is null, so the first read throws and the catch below handles it.
    DataInputStream din = new DataInputStream("".getClass().getResourceAsStream("/Scripts/" + scriptName + ".dat"));

    // Scratch values reused by every case; each case assigns every value it stores before building
    // its entry, so nothing left from an earlier command is stored for a later one.
    int i = 0;
    int j = 0;
    int k = 0;
    int l = 0;
    String text = null;
    String otherText = null;
    int modeArg = 0;
    int direction = 0;

    try {
      // The file starts with the number of commands; exactly that many opcodes are read, and
      // entries are appended after whatever commands already holds.
      int count = din.readInt();
      for (int idx = 0; idx < count; idx++) {
        // each command is stored as its opcode followed by its arguments, all as strings
        switch (din.readByte()) {
          // Opcode 0 reads no arguments and adds no entry, so it never takes a step.
          case 0: // Do Nothing
            break;

          // Opcode 1 stores four ints and a mode byte, which processPending() passes to
          // spawnSprite() as sprite id, animation, x, y and facing.
          case 1:
            i = din.readInt();
            j = din.readInt();
            k = din.readInt();
            l = din.readInt();
            // readByte() is signed, so a byte above 127 is stored as a negative number;
            // Byte.parseByte() later reads the same text back into the same byte.
            modeArg = din.readByte();
            commands.addElement(new String[]{"1", i + "", j + "", k + "", l + "", modeArg + ""});
            break;

          case 2:
            i = din.readInt();
            commands.addElement(new String[]{"2", i + ""});
            break;

          // Opcode 3 reads a byte, two ints, a byte and two more ints, but stores the mode byte
          // and direction before the last int, so the entry order differs from the file order.
          case 3:
            i = din.readByte();
            j = din.readInt();
            k = din.readInt();
            modeArg = din.readByte();
            direction = din.readInt();
            l = din.readInt();
            commands.addElement(new String[]{"3", i + "", j + "", k + "", modeArg + "", direction + "", l + ""});
            break;

          case 4:
            i = din.readInt();
            commands.addElement(new String[]{"4", i + ""});
            break;

          // Opcode 5 holds the readUTF() text and two bytes, later passed to showPortraitDialog()
          // as text, type and animation.
          case 5:
            text = din.readUTF();
            i = din.readByte();
            j = din.readByte();
            commands.addElement(new String[]{"5", text, i + "", j + ""});
            break;

          case 6:
            i = din.readInt();
            j = din.readInt();
            k = din.readInt();
            modeArg = din.readByte();
            commands.addElement(new String[]{"6", i + "", j + "", k + "", modeArg + ""});
            break;

          case 7:
            i = din.readInt();
            commands.addElement(new String[]{"7", i + ""});
            break;

          case 8:
            i = din.readInt();
            j = din.readInt();
            modeArg = din.readByte();
            commands.addElement(new String[]{"8", i + "", j + "", modeArg + ""});
            break;

          // Opcodes 9, 11 and 24 each store one UTF string; opcode 26 does the same through
          // otherText.
          case 9:
            text = din.readUTF();
            commands.addElement(new String[]{"9", text});
            break;

          case 10:
            i = din.readInt();
            commands.addElement(new String[]{"10", i + ""});
            break;

          case 11:
            text = din.readUTF();
            commands.addElement(new String[]{"11", text});
            break;

          case 12:
            i = din.readByte();
            j = din.readByte();
            commands.addElement(new String[]{"12", i + "", j + ""});
            break;

          case 13:
            i = din.readInt();
            j = din.readByte();
            k = din.readByte();
            commands.addElement(new String[]{"13", i + "", j + "", k + ""});
            break;

          case 14:
            i = din.readByte();
            commands.addElement(new String[]{"14", i + ""});
            break;

          case 15:
            // Opcodes 15, 16 and 17 carry no arguments; their entries hold only the opcode.
            commands.addElement(new String[]{"15"});
            break;

          case 16:
            commands.addElement(new String[]{"16"});
            break;

          case 17:
            commands.addElement(new String[]{"17"});
            break;

          case 18:
            i = din.readInt();
            commands.addElement(new String[]{"18", i + ""});
            break;

          case 19:
            i = din.readInt();
            commands.addElement(new String[]{"19", i + ""});
            break;

          case 20:
            i = din.readInt();
            j = din.readInt();
            k = din.readInt();
            commands.addElement(new String[]{"20", i + "", j + "", k + ""});
            break;

          case 21:
            i = din.readInt();
            commands.addElement(new String[]{"21", i + ""});
            break;

          case 22:
            i = din.readInt();
            j = din.readInt();
            commands.addElement(new String[]{"22", i + "", j + ""});
            break;

          case 23:
            i = din.readInt();
            j = din.readInt();
            modeArg = din.readByte();
            commands.addElement(new String[]{"23", i + "", j + "", modeArg + ""});
            break;

          case 24:
            text = din.readUTF();
            commands.addElement(new String[]{"24", text});
            break;

          // Opcodes 25, 27 and 28 also carry no arguments.
          case 25:
            commands.addElement(new String[]{"25"});
            break;

          case 26:
            otherText = din.readUTF();
            commands.addElement(new String[]{"26", otherText});
            break;

          case 27:
            commands.addElement(new String[]{"27"});
            break;

          case 28:
            commands.addElement(new String[]{"28"});
            break;

          // Opcode 29 stores two bytes, which processPending() passes to startRoleMusou() as role
          // and skill slot.
          case 29:
            i = din.readByte();
            j = din.readByte();
            commands.addElement(new String[]{"29", i + "", j + ""});
            break;


        }

      }
      // The stream is closed only after every command is read; if a read throws, the stack trace
      // is printed and the commands decoded so far stay in the list.
      din.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // -------------------
  // Condition Method
  // -------------------

  private boolean processPending() {
    // Visits the pending entries once per call; each entry is re-parsed from its strings on every
    // pass, and a registry call that returns false leaves the entry in place to be retried on the
    // next step().
    for (int i = 0; i < pending.size(); ++i) {
      int idx = i;
      String[] command = (String[]) pending.elementAt(idx);
      // currentOp keeps the opcode of the entry being checked, so after the loop it holds the last
      // one visited.
      currentOp = Integer.parseInt(command[0]);
      switch (currentOp) {
        case 1:
          int spawnSpriteId = Integer.parseInt(command[1]);
          int spawnAnimation = Integer.parseInt(command[2]);
          int spawnPosX = Integer.parseInt(command[3]);
          int spawnPosY = Integer.parseInt(command[4]);
          byte spawnFacing = Byte.parseByte(command[5]);
          // A true result means the registry finished this command; setting advanced lets step()
          // move a new command in.
          if (ConditionRegistry.getInstance().spawnSprite(spawnSpriteId, spawnAnimation, spawnPosX, spawnPosY, spawnFacing)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 2:
          int removedSpriteId = Integer.parseInt(command[1]);
          if (ConditionRegistry.getInstance().removeSpritesOfType(removedSpriteId)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 4:
          int scrollSpriteId = Integer.parseInt(command[1]);
          if (ConditionRegistry.getInstance().scrollToRole(scrollSpriteId)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 5:
          String pagerText = command[1];
          byte pagerSpawnType = Byte.parseByte(command[2]);
          byte pagerSpawnAnimation = Byte.parseByte(command[3]);
          if (ConditionRegistry.getInstance().showPortraitDialog(pagerText, pagerSpawnType, pagerSpawnAnimation)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 6:
          int positionParam1 = Integer.parseInt(command[1]);
          int positionParam2 = Integer.parseInt(command[2]);
          int positionParam3 = Integer.parseInt(command[3]);
          byte positionMode = Byte.parseByte(command[4]);
          // Mode 1 hands over at once: on the first pass advanced is set and the latch raised, so
          // step() can start the next command while the sprite keeps moving. Mode 0 sets advanced
          // only when the move completes.
          if (positionMode == 1 && !flagLatched) {
            advanced = true;
            flagLatched = true;
          }
          // On completion the entry is removed and the latch cleared; in mode 1 advanced is not
          // set again, because the hand-over already happened.
          if (ConditionRegistry.getInstance().steerSpriteTo(positionParam1, positionParam2, positionParam3)) {
            if (positionMode == 0) {
              advanced = true;
            }
            pending.removeElementAt(idx);
            flagLatched = false;
          }
          break;

        case 7:
          // The count is loaded only on the first pass after this wait became pending.
          if (!timerStarted) {
            waitTicks = Integer.parseInt(command[1]);
            timerStarted = true;
          }
          // The post-decrement compares the old value and decrements on every pass, even when the
          // wait does not end. With a count of 2 the passes see 2, 1, 0 and -1, so the wait ends
          // on the fourth pass. The !advanced test also keeps the wait open on any pass where
          // advanced is already set.
          if (waitTicks-- < 0
              && !advanced) {
            advanced = true;
            timerStarted = false;

            pending.removeElementAt(idx);
          }
          break;

        case 8:
          int actionSpriteId = Integer.parseInt(command[1]);
          int actionId = Integer.parseInt(command[2]);
          byte actionFacing = Byte.parseByte(command[3]);
          if (ConditionRegistry.getInstance().updateSpriteActions(actionSpriteId, actionId, actionFacing)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 9:
          String missionName = command[1];
          if (ConditionRegistry.getInstance().createMission(missionName)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 10:
          int imageIndex = Integer.parseInt(command[1]);
          // The int from the entry is narrowed to a byte for showImage(), so only its low eight
          // bits are passed.
          if (ConditionRegistry.getInstance().showImage((byte) imageIndex)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 11:
          String dialogTitle = command[1];
          if (ConditionRegistry.getInstance().showDialog(dialogTitle)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 12:
          byte battleDifficulty = Byte.parseByte(command[1]);
          byte battleBonusSlot = Byte.parseByte(command[2]);
          if (ConditionRegistry.getInstance().resetBattle(battleDifficulty, battleBonusSlot)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 13:
          int entityId = Integer.parseInt(command[1]);
          byte entityParam1 = Byte.parseByte(command[2]);
          byte entityParam2 = Byte.parseByte(command[3]);
          if (ConditionRegistry.getInstance().playEmotion(entityId, entityParam1, entityParam2)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 14:
          byte faceDirection = Byte.parseByte(command[1]);
          if (ConditionRegistry.getInstance().pollRowFadeIn(faceDirection)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 15:
          if (ConditionRegistry.getInstance().pollRowFadeOut()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 16:
          if (ConditionRegistry.getInstance().pollWhiteFadeIn()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 17:
          if (ConditionRegistry.getInstance().pollWhiteFadeOut()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 18:
          int stopSpriteId = Integer.parseInt(command[1]);
          if (ConditionRegistry.getInstance().freezeSpriteGroup(stopSpriteId)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 19:
          int resumeSpriteId = Integer.parseInt(command[1]);
          if (ConditionRegistry.getInstance().unfreezeSpriteGroup(resumeSpriteId)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 20:
          int placeSpriteId = Integer.parseInt(command[1]);
          int placeX = Integer.parseInt(command[2]);
          int placeY = Integer.parseInt(command[3]);
          if (ConditionRegistry.getInstance().setRolePosition(placeSpriteId, placeX, placeY)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 21:
          int targetSpriteId = Integer.parseInt(command[1]);
          if (ConditionRegistry.getInstance().selectRole(targetSpriteId)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 22:
          int scrollTargetX = Integer.parseInt(command[1]);
          int scrollTargetY = Integer.parseInt(command[2]);
          if (ConditionRegistry.getInstance().scrollToX(scrollTargetX, scrollTargetY)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 23:
          int playerTargetX = Integer.parseInt(command[1]);
          int playerTargetY = Integer.parseInt(command[2]);
          byte radiusMode = Byte.parseByte(command[3]);
          // Same early hand-over as opcode 6: mode 1 sets advanced once and raises the shared
          // latch, while mode 0 waits for steerRoleTo() to return true.
          if (radiusMode == 1 && !flagLatched) {
            advanced = true;
            flagLatched = true;
          }
          if (ConditionRegistry.getInstance().steerRoleTo(playerTargetX, playerTargetY)) {
            if (radiusMode == 0) {
              advanced = true;
            }
            pending.removeElementAt(idx);
            flagLatched = false;
          }
          break;

        case 24:
          String headlineText = command[1];
          if (ConditionRegistry.getInstance().showTitle(headlineText)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 25:
          if (ConditionRegistry.getInstance().hideImage()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 26:
          String messageLine = command[1];
          if (ConditionRegistry.getInstance().showScreenMessage(messageLine)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 27:
          if (ConditionRegistry.getInstance().hideText()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 28:
          if (ConditionRegistry.getInstance().pollSecondBarRefill()) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;

        case 29:
          byte roleSpriteId = Byte.parseByte(command[1]);
          byte roleSkillSlot = Byte.parseByte(command[2]);
          if (ConditionRegistry.getInstance().startRoleMusou(roleSpriteId, roleSkillSlot)) {
            advanced = true;
            pending.removeElementAt(idx);
          }
          break;
      }

    }
    // Returns the advanced field, which may have been set before this call as well as during it.
    return advanced;

  }

  // -------------------
  // Step Method
  // -------------------
  public final boolean step() {
    // Pending commands are processed first, so a command that finishes this tick lets the next one
    // move in during the same call.
    boolean scriptRunning = true;

    processPending();
    // The script ends only when no commands are left and advanced is set; pending is not checked
    // here. A fresh empty Vector is put in, so a later loadScript() appends to an empty list.
    if (commands.isEmpty() && advanced) {
      scriptRunning = false;
      commands = null;
      commands = new Vector();
      return scriptRunning;
    }
    // Moves exactly one command per call and clears advanced, so the next move waits until
    // processPending() sees this command finish or hand over. Example: a wait of 2 followed by a
    // fade; the fade moves in during the same step() whose processPending() removes the wait.
    if (advanced) {
      pending.addElement(commands.elementAt(index));
      commands.removeElementAt(index);
      advanced = false;

    }

    // True while commands remain or while advanced is still clear.
    return scriptRunning;
  }

}
