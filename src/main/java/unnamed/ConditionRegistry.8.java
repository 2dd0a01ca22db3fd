/*
 * Paints a map view. The screen is cleared, and the upper band, keyHoldTimer pixels tall, holds
 * every layer-1 sprite with id 24, painted at the camera position plus the halfW/halfH offset.
 * Objective markers, two pulsing red circles, sliding edge arrows and a legend band below are
 * drawn over it. State carries over between calls in public fields: the pulse radii, the arrow
 * frame timed by lastFrameTime, and currentZone. The images, strArray, stageThresholds and the
 * sizes must be set before painting, or the draw calls fail.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
   public Sprite sprite;
   public boolean firstRun = true;
   public Image bulletImage2;
   public Image arrowImage;
   public byte saveSlot;
   public long lastFrameTime;
   public int frameCounter;
   public int pulseRadiusInner;
   public int pressCount;
   public int pulseRadiusOuter;
   public int holdCount;
   public int panelHeight;
   public int panelX;
   public int panelY;
   public int halfW;
   public int halfH;
   public int keyRepeatTimer;
   public int keyHoldTimer;
   public String[] strArray;
   public int[] stageThresholds;
   public int animDelay;
   public int animFrame;
   public int animFrameMax;
   public int arrowStep;
   public int currentZone;
   public int cursorSpeed;

   private void drawMap(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
      // Limits map drawing to the top band. The legend later switches the clip to the band
      // starting at y = keyHoldTimer.
      g.setClip(0, 0, GameCanvas.width, this.keyHoldTimer);
      int lyr = 1;

      for(int ix = 0; ix < SpriteLayers.layers[lyr].length; ++ix) {
         Sprite s;
         int j;
         if ((s = SpriteLayers.layers[lyr][ix]).spriteId == 24) {
            // Restarts the sprite's current animation at frame 0 when stepFrame returns true, so
            // it loops.
            if (s.stepFrame()) {
               s.setAnimation(s.animationId, 0);
            }

            s.setPosition(TileMap.cameraX + this.halfW, TileMap.cameraY + this.halfH);
            s.paint(g);
            // Each radius grows by one per paint and wraps back to 1 after holdCount. With
            // holdCount 8, inner goes 7, 8, 1, which gives the circles their pulse.
            ++this.pulseRadiusInner;
            if (this.pulseRadiusInner > this.holdCount) {
               this.pulseRadiusInner = 1;
            }

            this.pressCount++;
            if (this.pressCount > this.holdCount) {
               this.pressCount = 1;
            }

            this.pulseRadiusOuter++;
            if (this.pulseRadiusOuter > this.holdCount) {
               this.pulseRadiusOuter = 1;
            }

            // zone of the mission objectives: first threshold above each objective index
            if (Mission.getInstance().objectives != null) {
               // Only the inner loop breaks, so the last objective that finds a threshold sets
               // currentZone. With thresholds {10,20,30}, objective 15 gives zone 1. An objective
               // at or above every threshold leaves currentZone as it was.
               for(j = 0; j < Mission.getInstance().objectives.length; ++j) {
                  for(int k = 0; k < this.stageThresholds.length; ++k) {
                     if (Mission.getInstance().objectives[j] < this.stageThresholds[k]) {
                        this.currentZone = k;
                        break;
                     }
                  }
               }
            }

            // Three cases. When currentZone equals frameCounter, draw markers, circles and the
            // frameCounter label. Otherwise cursorSpeed 1 draws only markers plus the currentZone
            // label, and cursorSpeed 0 draws only circles plus the frameCounter label.
            if (this.currentZone == this.frameCounter) {
               for(j = 0; j < Mission.getInstance().objectives.length; ++j) {
                  // Anchor 3 is HCENTER|VCENTER, so each marker is centred on its table point
                  // shifted by the view offset.
                  g.drawImage(this.bulletImage2, this.offsetTable[Mission.getInstance().objectives[j]][0] + this.halfW, this.offsetTable[Mission.getInstance().objectives[j]][1] + this.halfH, 3);
               }

               // 16711680 is 0xFF0000, pure red. Both circles share the saveSlot point and differ
               // only in radius.
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.saveSlot][0] + this.halfW, this.offsetTable[this.saveSlot][1] + this.halfH, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.saveSlot][0] + this.halfW, this.offsetTable[this.saveSlot][1] + this.halfH, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
               g.setColor(16777215);
               g.setFont(GameData.plainSmallFont);
               // Anchor 20 is TOP|LEFT, so the label sits at the top-left corner of the map band.
               g.drawString(this.strArray[this.frameCounter], 0, 0, 20);
            } else if (this.cursorSpeed == 1) {
               for(j = 0; j < Mission.getInstance().objectives.length; ++j) {
                  g.drawImage(this.bulletImage2, this.offsetTable[Mission.getInstance().objectives[j]][0] + this.halfW, this.offsetTable[Mission.getInstance().objectives[j]][1] + this.halfH, 3);
               }

               g.setColor(16777215);
               g.drawString(this.strArray[this.currentZone], 0, 0, 20);
            } else if (this.cursorSpeed == 0) {
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.saveSlot][0] + this.halfW, this.offsetTable[this.saveSlot][1] + this.halfH, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.saveSlot][0] + this.halfW, this.offsetTable[this.saveSlot][1] + this.halfH, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
               g.setColor(16777215);
               g.drawString(this.strArray[this.frameCounter], 0, 0, 20);
            }

            long i;
            // Advances animFrame at most once per animDelay milliseconds, whatever the paint rate,
            // wrapping to 0 after animFrameMax.
            if ((i = System.currentTimeMillis()) >= this.lastFrameTime + this.animDelay) {
               ++this.animFrame;
               if (this.animFrame > this.animFrameMax) {
                  this.animFrame = 0;
               }

               this.lastFrameTime = i;
            }

            if (this.halfW > 0) {
               // The x position is (animFrameMax - animFrame) * arrowStep. With max 3 and step 2,
               // frame 1 puts the arrow 4 px in, and frame 3 puts it at the edge, so the arrow
               // slides outward. Only the right half of arrowImage is drawn.
               GraphicsUtil.drawRegionSafe(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), this.animFrameMax * this.arrowStep - this.animFrame * this.arrowStep, this.keyHoldTimer >> 1);
            }

            if (this.halfW < this.keyRepeatTimer) {
               // Mirrors the left arrow against the right edge. It is shown only while halfW is
               // below keyRepeatTimer, and the last argument selects transform 2.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - (this.arrowImage.getWidth() >> 1) + this.animFrame * this.arrowStep - this.animFrameMax * this.arrowStep, this.keyHoldTimer >> 1, 2);
            }

            if (this.halfH > 0) {
               // Shift binds after subtraction, so x is (width - image height) / 2, centring the
               // arrow horizontally.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - this.arrowImage.getHeight() >> 1, this.animFrameMax * this.arrowStep - this.animFrame * this.arrowStep, 6);
            }

            if (this.halfH < this.keyHoldTimer) {
               // The y position starts one image height above the band's bottom and slides down
               // toward it as animFrame rises.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - this.arrowImage.getHeight() >> 1, this.keyHoldTimer - this.arrowImage.getHeight() + this.animFrame * this.arrowStep - this.animFrameMax * this.arrowStep, 4);
            }

            // The legend uses the same pulse radii, centred holdCount to the right of and below
            // panelX/panelY.
            g.setClip(0, this.keyHoldTimer, GameCanvas.width, this.panelHeight);
            GraphicsUtil.drawArcCentered(g, this.panelX + this.holdCount, this.panelY + this.holdCount, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
            GraphicsUtil.drawArcCentered(g, this.panelX + this.holdCount, this.panelY + this.holdCount, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
            g.setColor(16777215);
            // Centres the marker image horizontally on the circle centre.
            j = this.panelX + this.holdCount - (this.bulletImage2.getWidth() >> 1);
            // Places the legend's middle row two holdCount steps below panelY, raised by half the
            // font height. The other rows sit one holdCount above and below it.
            int textY = this.panelY + this.holdCount * 2 - (g.getFont().getHeight() >> 1);
            g.drawString("\u4e3b\u89d2\u4f4d\u7f6e", this.panelX + this.holdCount * 2, textY - this.holdCount, 20);
            g.drawImage(this.bulletImage2, j, textY, 20);
            g.drawString("\u4efb\u52a1\u5730\u70b9", this.panelX + this.holdCount * 2, textY, 20);
            g.drawString("\u65b9\u5411\u952e\u952e\u63a7\u5236\u5730\u56fe\u7684\u4f4d\u7f6e", 10, textY + this.holdCount, 20);
            if (!this.firstRun && GameData.modeB != 49 && this.currentZone != this.frameCounter && this.currentZone != this.frameCounter) {
               g.drawString("*\u952e\u5207\u6362\u5730\u56fe", 10, textY + this.holdCount * 2, 20);
            }
         }
      }

      // Runs after the loop, so the bottom-right label is drawn even when no id-24 sprite exists.
      // Its x is the width minus twice labelWidth.
      GameData.primaryPanel.textColor = 16777215;
      GameData.primaryPanel.drawText(g, "\u8fd4\u56de", GameCanvas.width - GameData.primaryPanel.labelWidth() * 2, GameCanvas.height - GameData.primaryPanel.bottomOffset, 20);
   }
}
