/*
 * Holds the single current mission, reads its record from a /Missions/<name>.m resource and
 * advances it as game events arrive. load parses the record through the shared GameCanvas streams,
 * copies its texts and targets into ConditionRegistry and sets state to 0 (active). Each on*
 * callback acts only while state is 0 and type is its own kind; on success it sets state to 1 and
 * advances the registry through level++ or newMission(). load also rewrites the static flags array
 * by a mode byte, and drawPanel paints a status screen from instance.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Mission
{
    // -1 until load() reads a mission's id; drawPanel then shows that no mission was taken.
    private short missionId = -1;


	/**
	 * 1 means done and is also the value before any load, 0 means active, and 2 means failed,
	 * which only onSequenceStep sets.
	 */
	public byte state = 1;
	/**
	 * Mission kind 1 to 6; it decides how load reads typeParameters and which on* callback reacts.
	 */
	public byte type;
	public byte[] objectives;
	private byte[] typeParameters;
	/**
	 * Type 2 only: one row per enemy kind holding its id, the kills required and the kills so far.
	 */
	public byte[][] progress;
	/**
	 * When 1, completion through onCollect, onPairDone or the ordinary onSequenceStep path clears
	 * registry progress and sets chainedMissionDone.
	 */
	public byte chainNext;
	public String title;
	public String description;
	public String hint;
	public byte[] parameters;


	public int timeLimit=0;
	/**
	 * Type 5 counts elapsed one-second steps; type 6 counts onSequenceStep calls.
	 */
	public int progressCount;
	public long startTime=0;
    public static boolean[] flags;
	public static Mission instance;

	/**
	 * flags must exist before instance is built, because the constructor loops over it.
	 */
	static
	{
		Mission.flags = new boolean[74];
		instance     = new Mission();
	}

	public static Mission getInstance()
	{
		return instance;
	}

	public Mission()
	{
		for (int i = 0; i < Mission.flags.length; ++i)
		{
			Mission.flags[i] = false;
		}
	}

	public final void load(String name)
	{
		try
		{
			System.out.println("m_name is " +name);
			// The record is read in this fixed order: id, title, description, type, hint,
			// parameter bytes, type-specific bytes, objectives, chainNext, one ignored byte, then
			// the flag mode and its list.
			GameCanvas.inputStream = "".getClass().getResourceAsStream("/Missions/" + name + ".m");
			GameCanvas.dataStream = new DataInputStream(GameCanvas.inputStream);
			this.missionId = GameCanvas.dataStream.readShort();
			this.title= GameCanvas.dataStream.readUTF();
			this.description= GameCanvas.dataStream.readUTF();
			this.type= GameCanvas.dataStream.readByte();
			this.hint= GameCanvas.dataStream.readUTF();
			ConditionRegistry. getInstance().missionTitle= this.title;
			ConditionRegistry. getInstance().pendingText= this.description;
			ConditionRegistry. getInstance().message= this.hint;
			byte first = GameCanvas.dataStream.readByte();
			byte second = GameCanvas.dataStream.readByte();
			byte pairCount = GameCanvas.dataStream.readByte();
			// Example: first 4, second 9, pairCount 2 and bytes 1 2 3 4 give parameters {4, 9, 2,
			// 1, 2, 3, 4}.
			this.parameters = new byte[3 + pairCount * 2];
			this.parameters[0] = first;
			this.parameters[1] = second;
			this.parameters[2] = pairCount;
			for (int i = 0; i < pairCount * 2; ++i) {
				this.parameters[3 + i] = GameCanvas.dataStream.readByte();
			}
			switch (this.type) {
				case 1:
					this.typeParameters = new byte[1];
					this.typeParameters[0] = GameCanvas.dataStream.readByte();
					ConditionRegistry.getInstance().targetId=this.typeParameters[0];
					break;
				case 2: {
					byte killTypes = GameCanvas.dataStream.readByte();
					this.typeParameters = new byte[1 + killTypes * 2];
					this.typeParameters[0] = killTypes;
					this.progress = new byte[killTypes][3];
					// Each kind is an (id, required) pair: killTypes 2 followed by bytes 5 3 7 1
					// gives typeParameters {2, 5, 3, 7, 1}.
					for (int count = killTypes << 1, j = 0; j < count; ++j) {
						this.typeParameters[1 + j] = GameCanvas.dataStream.readByte();
					}
					int k = 0;
					int row = 0;
					// Odd k marks the start of a pair, so the rows become {5, 3, 0} and {7, 1, 0};
					// column 2 starts at zero and counts kills.
					while (k < this.typeParameters.length) {
						if (k % 2 == 1) {
							this.progress[row][0] = this.typeParameters[k];
							this.progress[row][1] = this.typeParameters[k+1];
							++row;
						}
						++k;
					}
					break;
				}
				case 3:
					this.typeParameters = new byte[1];
					this.typeParameters[0] = GameCanvas.dataStream.readByte();
					break;
				case 4:
					this.typeParameters = new byte[2];
					for (byte i = 0; i < 2; ++i)
					{
						this.typeParameters[i] = GameCanvas.dataStream.readByte();
						// Set on both passes; once the loop ends it holds the second byte.
						ConditionRegistry.getInstance().targetCount=this.typeParameters[1];
					}
					break;
				case 5:
					progressCount = 0;
					this.typeParameters = new byte[2];
					for (byte i = 0; i < 2; ++i)
					{
						this.typeParameters[i] = GameCanvas.dataStream.readByte();
					}
					// timeLimit is ten times the second byte, the same threshold onTimerTick
					// compares progressCount against; startTime begins the first one-second step.
					timeLimit = this.typeParameters[1] * 10;
					ConditionRegistry.getInstance().timerDuration=this.typeParameters[0];
					startTime = System.currentTimeMillis();
					break;
				case 6:
					progressCount = 0;
					this.typeParameters = new byte[2];
					for (byte i = 0; i < 2; ++i)
					{
						this.typeParameters[i] = GameCanvas.dataStream.readByte();
					}
					break;
			}
			byte objectiveCount = GameCanvas.dataStream.readByte();
			this.objectives = new byte[objectiveCount];
			for (int i = 0; i < objectiveCount; ++i) {
				this.objectives[i] = GameCanvas.dataStream.readByte();
			}
			this.chainNext = GameCanvas.dataStream.readByte();
			GameCanvas.dataStream.readByte();
			// Mode 0 sets every flag, 3 clears every flag, 2 sets all but the listed indices, 1
			// sets only the listed ones; any other mode leaves flags as they were. Listed indices
			// must lie in 0..73.
			final byte flagMode = GameCanvas.dataStream.readByte();
			int flagIndex = 0;
			byte[] listed = null;
			switch (flagMode) {
				case 0: {
					for (int i = 0; i < Mission.flags.length; ++i) {
						Mission.flags[i] = true;
					}
					break;
				}
				case 3: {
					for (int i = 0; i < Mission.flags.length; ++i) {
						Mission.flags[i] = false;
					}
					break;
				}
				case 2: {
					final byte listedCount = GameCanvas.dataStream.readByte();
					listed = new byte[listedCount];
					for (int i = 0; i < listedCount; ++i) {
						listed[i] = GameCanvas.dataStream.readByte();
					}
					for (int i = 0; i < Mission.flags.length; ++i) {
						Mission.flags[i] = true;
					}
					for (int i = 0; i < listed.length; ++i) {
						Mission.flags[listed[i]] = false;
					}
					break;
				}
				case 1: {
					final byte listedCount = GameCanvas.dataStream.readByte();
					listed = new byte[listedCount];
					for (int i = 0; i < listedCount; ++i) {
						listed[i] = GameCanvas.dataStream.readByte();
					}
					for (int i = 0; i < Mission.flags.length; ++i) {
						Mission.flags[i] = false;
					}
					for (int i = 0; i < listed.length; ++i) {
						Mission.flags[listed[i]] = true;
					}
					break;
				}
			}
			// Reached only when every read succeeded, so a failed load never marks the mission
			// active.
			this.state = 0;
		}
		catch (Exception ex) {
			// Any read or index error lands here; fields assigned before the failure keep their
			// new values while state keeps its old one.
			ex.printStackTrace();
		}
	}



	public final int getTargetCount() {
		if (this.type == 4) {
			return this.typeParameters[1];
		}
		return -1;
	}




	public final void onCollect(final byte itemId) {
		if (this.state == 0 && this.type == 1 &&
						itemId == this.typeParameters[0]) {
			this.state = 1;
			// With chainNext 1, registry progress is cleared and chainedMissionDone is set before the stage
			// index moves.
			if (getInstance().chainNext == 1) {
				ConditionRegistry.getInstance().clearProgress();
				ConditionRegistry.getInstance().chainedMissionDone = true;
			}
			ConditionRegistry.getInstance().level++;
		}
	}
	public final void onKill(final byte enemyId) {
		if (this.state == 0 && this.type == 2)
		{
			for (int i = 0; i < this.progress.length; ++i) {
				// A row stops counting at its required total; an id listed in several rows
				// advances each of them.
				if (this.progress[i][0]== enemyId && this.progress[i][2] < this.progress[i][1]) {
					System.out.println("+++++++++++++++++++");
					++this.progress[i][2];
				}
			}
			// Example: rows {5, 3, 2} and {7, 1, 1}; killing 5 makes the first row 3 of 3, every
			// row is then met, and the mission finishes through newMission().
			int completed = 1;
			for (int j = 0; j < this.progress.length; ++j) {
				if (this.progress[j][1] > this.progress[j][2]) {
					completed = 0;
				}
			}
			if (completed == 1) {
				this.state = 1;
				ConditionRegistry.getInstance().newMission();
			}
			else {
				this.state = (byte)completed;
			}
		}
	}
	public final void onCondition(final byte conditionId, final boolean satisfied) {
		if (this.type == 3 && this.state == 0 && conditionId == this.typeParameters[0] &&
						satisfied) {
			this.state = 1;
			ConditionRegistry.getInstance().newMission();
		}
	}
	public final void onPairDone(final byte firstId, final byte secondId) {
		if (this.type == 4 && this.state == 0 && firstId ==this. typeParameters[0] &&
						secondId == this.typeParameters[1]) {
			this.state = 1;
			System.out.println("护送任务完成");
			if (Mission.getInstance().chainNext == 1) {
				ConditionRegistry.getInstance().clearProgress();
				ConditionRegistry.getInstance().chainedMissionDone = true;
			}
			ConditionRegistry.getInstance().level++;
		}
	}
	public final void onTimerTick(final byte id) {
		// Must be called repeatedly; each call adds at most one to progressCount, and only after
		// 1000 ms have passed since startTime. With a second byte of 3 the mission needs 30 steps
		// and completes on the call after the 30th.
		if (this.type == 5 && this.state == 0 && id == this.typeParameters[0])
		{
			if (this.progressCount >= this.typeParameters[1] * 10)
			{
				this.progressCount = this.typeParameters[1];
				this.state  =1;
				// On map 16 at level 76 the level is only incremented and newMission() is skipped.
				if (GameData. currentMap == 16 && ConditionRegistry.getInstance().level == 76) {
					ConditionRegistry.getInstance(). level++;
					return;
				}
				ConditionRegistry.getInstance().newMission();
			}
			else if (System.currentTimeMillis() - this.startTime >= 1000L)
			{
				this.progressCount++;
				this.startTime = System.currentTimeMillis();
			}
		}
	}
	public final void onSequenceStep(final byte id)
	{
		if (this.type != 6 || this.state != 0) {
			return;
		}
		// A limit of -1 disables failure. With a limit of 2, calls made at counts 0, 1 and 2 can
		// still succeed, and the next call fails even if its id matches.
		if (this.typeParameters[1] != -1 &&progressCount > this.typeParameters[1]) {
			this.state = 2;
		}
		else if (id== this.typeParameters[0]) {
			this.state = 1;
			// Story levels 80 and 89 call newMission() instead of only incrementing.
			if (ConditionRegistry.getInstance().level == 80 ||
							ConditionRegistry.getInstance(). level == 89) {
				ConditionRegistry.getInstance(). newMission();
			}
			else {
				if (Mission.getInstance().chainNext == 1) {
					ConditionRegistry.getInstance().clearProgress();
					ConditionRegistry.getInstance().chainedMissionDone = true;
				}
				ConditionRegistry.getInstance().level++;
			}
		}
		// Counts every call made while active, including the one that finished or failed the
		// mission.
		this.progressCount++;
	}

	/**
	 * Paints a full-screen panel: black background, a white frame 20 px in, a filled box 2 px
	 * inside that, a black title bar and a black body ending 5 px above the box's bottom edge.
	 */
	public static void drawPanel(final Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		graphics.setColor(16777215);
		graphics.fillRect(20, 20, GameCanvas.width - 40, GameCanvas.height - 40);
		graphics.setColor(4479455);
		graphics.fillRect(22, 22, GameCanvas.width - 44, GameCanvas.height - 44);
		graphics.setColor(0);
		graphics.fillRect(40, 32, GameCanvas.width - 80, 25);
		graphics.setColor(4493791);
		// Both markers shift by 5 pixels with GraphicsUtil.tickCount % 4, and the right one is
		// mirrored.
		graphics.fillRect(22 + ((GraphicsUtil.tickCount % 4 == 0) ? 30 : 35), 42, 5, 5);
		graphics.fillRect(GameCanvas.width - 22 - ((GraphicsUtil.tickCount % 4 == 0) ? 30 : 35), 42, 5, 5);
		graphics.setColor(0);
		graphics.fillRect(40, 70, GameCanvas.width - 80, GameCanvas.height - 70 - 22 - 5);
		if (Mission.instance.missionId == -1)
		{
			graphics.setColor(16711680);
			graphics.drawString("尚未领取任务", GameCanvas.width >> 1, 55, Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
		graphics.setColor(16711680);
		graphics.drawString(Mission.instance. title, GameCanvas.width >> 1, 55, Graphics.HCENTER | Graphics.BOTTOM);
		graphics.setColor(16777215);
		String statusLabel = "";
		// States other than 0 (active) and 1 (completed) draw an empty label.
		switch (Mission.instance.state)
		{
			case 0:
				statusLabel = "已激活";
				break;
			case 1:
				statusLabel = "已完成";
				break;
		}
		graphics.drawString("任务状态: " + statusLabel, GameCanvas.width >> 1, GameCanvas.height - 85, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
