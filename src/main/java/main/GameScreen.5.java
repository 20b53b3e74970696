/*
 * Draws and steps several screen modes that share the inherited canvas: scripted film scenes, a
 * drifting sprite layer, the world map where a stage is picked, a queue of modal dialog boxes and
 * a two-part info panel. Each draw method is meant to be called once per frame; it both paints and
 * reads keys, and it moves its own state forward, such as the scene phase, frame counters, queue
 * entries or the paused flag. The film methods share the static filmImages array and release it
 * when a scene ends, setting maxLevel to -3 and starting music. loadResources must run before the
 * map is drawn, because choosing a stage clears the map images again.
 */
package main;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Film scene playback, the world map selection screen, the dialog queue and the info panel,
// with their drawing and input handling.
public final class GameScreen extends GameBase
    implements unnamed.Metrics {
       public static unnamed.EffectPool dialogs = new unnamed.EffectPool(); 
      public static Effects dialogStore = new Effects();
      public static Dialog dialog = new Dialog();
      private Image mapBackground;
      private Image frameImages[];
      private Image levelImage;
      /**
       * When false, either film method ends its scene on the first frame it is called, as if the
       * skip key were held.
       */
      private static boolean canSkip = true;
      /**
       * Set to -3 whenever a film scene finishes or is skipped.
       */
      static int maxLevel = 9;
      /**
       * Frame counter shared by every film phase; each phase change resets it to 0, so each phase
       * counts from zero.
       */
      static int frameCounter3 = 0;
      /**
       * Current step of playFilmScene, 0 to 4; reset to 0 when the scene ends so it can replay
       * from the start.
       */
      private static int scenePhase = 0;
      private static int bgScrollX = 0;
      private static int fgScrollX = 0;
      /**
       * Shared film image cache indexed by film number; it must be allocated with at least 21
       * entries before a film method runs, and it is set to null when a scene ends.
       */
      private static Image filmImages[] = null;
      /**
       * Sprite slots for the drifting layer; the layout of each row is given at spawnEffect.
       */
      private int effects[][];
      static int selectedIndex;
      private int stageIds[];
      /**
       * Per-stage map state: 1 draws the stage's node image, and only 0 lets the stage be chosen.
       */
      static byte stageStates[];
      /**
       * Interleaved x,y pairs: entry i uses indices 2i and 2i+1, so stage 3 reads indices 6 and 7.
       */
      private int selectCoords[];
      private int nodeCoords[];
      /**
       * Toggles between 0 and 1 to lift the selection marker by three extra pixels.
       */
      private int blinkFrame;
      /**
       * True while dialogQueue holds at least one entry; drawDialog2 clears it once the queue is
       * empty.
       */
      static boolean loaded;
    /**
     * Fixed-size queue where null marks a free slot; the lowest occupied index is shown first.
     */
    private static String dialogQueue[];
      private boolean paused;
    private boolean detailsExpanded;
      /**
       * Holds the index of the info entry shown by drawInfoPanel, not a timer.
       */
      private int fadeTimer;
      static String title;
      public static boolean exitRequested;
      static boolean loaded2;
      static int frameCount;
 
    /**
     * Neither argument is read. The method can only run while filmImages is non-null, because its
     * first line indexes the array, so it must not be called again after a scene ends until the
     * array is allocated again.
     */
    private static void playFilmScene(int sceneId, int delay) {
        // Images load lazily on the first frame and stay cached in filmImages across later frames.
        if(filmImages[11] == null)
            filmImages[11] = unnamed.ImageLoader.loadImage("/film/film11.png");
        if(filmImages[12] == null)
            filmImages[12] = unnamed.ImageLoader.loadImage("/film/film12.png");
        if(filmImages[13] == null)
            filmImages[13] = unnamed.ImageLoader.loadImage("/film/film13.png");
        if(filmImages[20] == null)
            filmImages[20] = unnamed.ImageLoader.loadImage("/film/film20.png");
        if(filmImages[19] == null)
            filmImages[19] = unnamed.ImageLoader.loadImage("/film/film19.png");
        unnamed.Draw.fillColorRect(canvas, 11397857, 36, 52, 176, 73);
        canvas.drawImage(filmImages[11], 39, 55, 0);
        // The ground strip is as tall as image 13, so the layers line up with the bottom of the
        // 73-pixel window at y 125.
        unnamed.Draw.fillColorRect(canvas, 4886147, 36, 125 - filmImages[13].getHeight(), 176, filmImages[13].getHeight());
        unnamed.Draw.drawFrame(canvas, 36, 52, 176, 73);
        // The far layer moves at half of bgScrollX for parallax; two extra tiles beyond 176/width
        // keep the window covered after the shift.
        for(int i = 0; i < 176 / filmImages[12].getWidth() + 2; i++)
            canvas.drawImage(filmImages[12], 36 + i * filmImages[12].getWidth() - bgScrollX / 2, 125 - filmImages[13].getHeight() - filmImages[12].getHeight(), 0);
        for(int i = 0; i < 176 / filmImages[13].getWidth() + 3; i++)
            canvas.drawImage(filmImages[13], 36 + i * filmImages[13].getWidth() - fgScrollX, 125 - filmImages[13].getHeight(), 0);
        switch(scenePhase) {
        case 0:
            // The figure slides right by half a pixel per frame; when the phase ends at
            // frameCounter3 70, it sits at offset 35, which matches the fixed +35 used in every
            // later phase.
            canvas.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + frameCounter3 / 2, 125 - filmImages[19].getHeight(), 0);
            frameCounter3++;
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.DialogBox.drawWrappedText(canvas, "Cao Man: các nhà sư Thiếu Lâm Damn, chặn đường phía trước của tôi về quân đội, dường như không thể di chuyển quân đội của tôi, Hou Jie đi như anh chàng này ra trong", 0xffffff, 46, 162, 176, 320);
            // Needs both a confirm and at least 70 frames, so pressing early does not cut the
            // slide short.
            if(unnamed.DialogBox.isConfirmed() && frameCounter3 / 2 >= 35) {
                scenePhase = 1;
                frameCounter3 = 0;
                unnamed.DialogBox.setPressed(false);
            }
            break;

        case 1:
            frameCounter3++;
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            // Shows only the first 27-pixel column of image 20 for four frames, before the later
            // phases switch to the 53-pixel region that starts at x 27.
            unnamed.Draw.drawImageRegion(canvas, filmImages[20], 36, 52, 27, filmImages[20].getHeight(), 0, 0);
            unnamed.Draw.drawFrame(canvas, 36, 52, 176, 73);
            canvas.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            if(frameCounter3 >= 4) {
                scenePhase = 2;
                frameCounter3 = 0;
                unnamed.DialogBox.setPressed(false);
            }
            break;

        case 2:
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.Draw.drawImageRegion(canvas, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            unnamed.Draw.drawFrame(canvas, 36, 52, 176, 73);
            canvas.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.DialogBox.drawWrappedText(canvas, "Cap Jan: Nguyên soái, xin vui lòng gửi cho tôi một hàng của anh em, tôi sẵn sàng để đột nhập vào ngôi đền và nắm bắt được Hou Jie", 0xffffff, 46, 162, 176, 320);
            // Here the counter grows only on frames where the dialog reports a confirm, so the
            // phase advances after 20 such frames, not 20 frames of time.
            if(unnamed.DialogBox.isConfirmed())
                frameCounter3++;
            if(frameCounter3 >= 20) {
                scenePhase = 3;
                frameCounter3 = 0;
                unnamed.DialogBox.setPressed(false);
            }
            break;

        case 3:
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.Draw.drawImageRegion(canvas, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            unnamed.Draw.drawFrame(canvas, 36, 52, 176, 73);
            canvas.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.DialogBox.drawWrappedText(canvas, "Cao Man: Những con số thấp hơn, bạn là đàn ông ma\u0300 tôi th\u00e2\u0301y mạnh mẽ nhất, tôi tin bạn, Hou Jie có vẻ như không để Thiếu Lâm, phải được chụp trước khi ông đến Thiếu Lâm của mình", 0xffffff, 46, 162, 176, 320);
            if(unnamed.DialogBox.isConfirmed())
                frameCounter3++;
            if(frameCounter3 >= 20) {
                scenePhase = 4;
                frameCounter3 = 0;
                unnamed.DialogBox.setPressed(false);
            }
            break;

        case 4:
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.Draw.drawImageRegion(canvas, filmImages[20], 36, 125 - filmImages[20].getHeight(), 53, filmImages[20].getHeight(), 27, 0);
            unnamed.Draw.drawFrame(canvas, 36, 52, 176, 73);
            canvas.drawImage(filmImages[19], 124 - filmImages[19].getWidth() / 2 + 35, 125 - filmImages[19].getHeight(), 0);
            unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
            unnamed.DialogBox.drawWrappedText(canvas, "Cap Jan: Có. lòng trung thành của mình cho Marshal chết", 0xffffff, 46, 162, 176, 320);
            if(unnamed.DialogBox.isConfirmed())
                frameCounter3++;
            if(frameCounter3 >= 20) {
                // Normal end of the scene: it drops the cached images, resets every counter and
                // scroll offset, and hands control on through maxLevel and the music call.
                for(int i = 0; i < filmImages.length; i++)
                    filmImages[i] = null;

                filmImages = null;
                maxLevel = -3;
                unnamed.DialogBox.setPressed(false);
                frameCounter3 = 0;
                scenePhase = 0;
                fgScrollX = 0;
                bgScrollX = 0;
                Music.startScene(105, 48, 320, 0);
            }
            break;
        }
        // The skip label is drawn on every frame, even the frame on which the scene has just
        // ended.
        unnamed.DialogBox.drawTextLine(canvas, "Bỏ qua", 240, 320, 0xffffff, -1, 40);
        // The images may already have been released when the scene ended this frame
        if((isKeyDown(0x10000) || !canSkip) && filmImages != null) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            maxLevel = -3;
            unnamed.DialogBox.setPressed(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.startScene(105, 48, 320, 0);
            return;
        }
    }

    /**
     * A single-shot scene with no phases. Its ending and skip paths match playFilmScene, but they
     * start music with 501 and 576 instead of 105 and 320.
     */
    private static void playFinaleFilm(int sceneId, int delay) {
        if(filmImages[8] == null)
            filmImages[8] = unnamed.ImageLoader.loadImage("/film/film8.png");
        if(filmImages[2] == null)
            filmImages[2] = unnamed.ImageLoader.loadImage("/film/film2.png");
        if(filmImages[17] == null)
            filmImages[17] = unnamed.ImageLoader.loadImage("/film/film17.png");
        unnamed.Draw.drawImage(canvas, filmImages[8], 36, 52);
        // The 176-wide window is built from image 2: the left 88 pixels are drawn as they are, and
        // the region starting at x 88 is drawn mirrored into the right half.
        unnamed.Draw.drawImageRegion(canvas, filmImages[2], 36, 52, 88, 73, 0, 0);
        unnamed.Draw.drawImageRegionMirrored(canvas, filmImages[2], 124, 52, 88, 73, 88, 0);
        // Placed so the right edge of image 17 lands at x 124, the centre of the window.
        canvas.drawImage(filmImages[17], 36 - filmImages[17].getWidth() + 88, 125 - filmImages[17].getHeight(), 0);
        unnamed.Draw.drawFrame(canvas, 0, 0, 240, 320);
        unnamed.DialogBox.drawWrappedText(canvas, "Hou Jie: Cao đẹp, sẵn sàng để được đi chết, bạn của tôi, sẽ được tính một ngày rõ ràng. ", 0xffffff, 46, 162, 176, 150);
        // A frame counts only when the dialog is confirmed and not cancelled, and 20 such frames
        // end the scene.
        if(unnamed.DialogBox.isConfirmed() && !unnamed.DialogBox.isCancelled())
            frameCounter3++;
        if(frameCounter3 >= 20) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            maxLevel = -3;
            unnamed.DialogBox.setPressed(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.startScene(501, 48, 576, 0);
        }
        unnamed.DialogBox.drawTextLine(canvas, "Bỏ qua", 240, 320, 0xffffff, -1, 40);
        // The images may already have been released when the scene ended this frame
        if((isKeyDown(0x10000) || !canSkip) && filmImages != null) {
            for(int i = 0; i < filmImages.length; i++)
                filmImages[i] = null;

            filmImages = null;
            maxLevel = -3;
            unnamed.DialogBox.setPressed(false);
            frameCounter3 = 0;
            scenePhase = 0;
            fgScrollX = 0;
            bgScrollX = 0;
            Music.startScene(501, 48, 576, 0);
            return;
        }
    }

    // Effect slot layout: [0] type (0 = free), [1] x, [2] frame, [3] frame timer, [4] x step, [5] y step, [6] y
    private void spawnEffect(int type, int y) {
        for(int i = 0; i < effects.length; i++)
            if(effects[i][0] == 0) {
                effects[i][0] = type;
                effects[i][1] = y;
                effects[i][2] = 0;
                effects[i][3] = 0;
                if(type == 1) {
                    effects[i][1] -= 120;
                    effects[i][4] = 3;
                    effects[i][5] = 2;
                } else {
                    effects[i][4] = 2;
                    effects[i][5] = 4;
                }
                effects[i][6] = 0;
                return;
            }

    }

    private void updateEffects() {
        // Two independent rolls, each spawning one sprite of each type, so a frame can add zero,
        // two or four sprites.
        if(unnamed.ImageDraw.rollPercent(30)) {
            spawnEffect(1, unnamed.ImageDraw.randomInt(5) * 48);
            spawnEffect(2, unnamed.ImageDraw.randomInt(5) * 48);
        }
        if(unnamed.ImageDraw.rollPercentAlt(40)) {
            spawnEffect(1, unnamed.ImageDraw.randomInt(5) * 48);
            spawnEffect(2, unnamed.ImageDraw.randomInt(5) * 48);
        }
        GameScreen self = this;
        for(int i = 0; i < self.effects.length; i++)
            if(self.effects[i][0] > 0)
                if(self.effects[i][1] > 240 || self.effects[i][2] > 320) {
                    self.effects[i][0] = 0;
                } else {
                    self.effects[i][1] += self.effects[i][4];
                    self.effects[i][6] += self.effects[i][5];
                }
        // This draw pass needs filmImages[0] to be loaded; both sprite types cut their frames from
        // that one sheet.
        for(int i = 0; i < effects.length; i++) {
            if(effects[i][0] == 0)
                continue;
            // Type 2 sprites use four small frames cut from row y 22 of the sheet; every other
            // type uses the six frames along row 0.
            if(effects[i][0] == 2) {
                switch(effects[i][2]) {
                case 0:
                    unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 10, 6, 0, 22);
                    break;

                case 1:
                    unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 14, 6, 10, 22);
                    break;

                case 2:
                    unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 10, 5, 24, 22);
                    break;

                case 3:
                    unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 5, 2, 36, 22);
                    break;
                }
                // The check uses the timer value before the increment, so the frame advances when
                // the timer reads 6, which shows each frame for seven calls before the cycle wraps
                // to 0.
                if(effects[i][3]++ > 5) {
                    effects[i][2]++;
                    effects[i][3] = 0;
                    if(effects[i][2] > 3)
                        effects[i][2] = 0;
                }
                continue;
            }
            switch(effects[i][2]) {
            case 0:
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 30, 9, 0, 0);
                break;

            case 1:
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 26, 19, 30, 0);
                break;

            case 2:
                // Frame 2 is a tall cut, so it is shifted 10 right and 10 up to stay near the
                // other frames.
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1] + 10, effects[i][6] - 10, 12, 28, 56, 0);
                break;

            case 3:
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 31, 15, 68, 0);
                break;

            case 4:
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 29, 7, 99, 0);
                break;

            case 5:
                unnamed.Draw.drawImageRegion(canvas, filmImages[0], effects[i][1], effects[i][6], 24, 23, 128, 0);
                break;
            }
            if(effects[i][3]++ > 5) {
                effects[i][2]++;
                effects[i][3] = 0;
                if(effects[i][2] > 5)
                    effects[i][2] = 0;
            }
        }

    }

    /**
     * Frees earlier images, empties the dialog pool and loads the map background, the selection
     * marker and five node images named mapworld1 to mapworld5. It then marks loading as done and
     * sets nextScreen to 19.
     */
    public final void loadResources() {
        releaseImages(true);
        dialogs.clear();
        frameImages = null;
        if(frameImages == null){
            frameImages = new Image[5];
        }
        try{
            mapBackground = Image.createImage("/UI/mapworld.png");
            levelImage = Image.createImage("/UI/selectmap.png");
            for(int i = 0; i < frameImages.length; i++){
                // Builds paths "/UI/mapworld" + (i + 1) + ".png", so slot 0 holds mapworld1.
                frameImages[i] = Image.createImage((new StringBuffer()).append("/UI/mapworld").append(i + 1).append(".png").toString());
            }
        } catch(IOException ie){}
        unnamed.LoadState.ready = true;
        nextScreen = 19;
    }

    private void updateMapSelection() {
        // Stage 5 is forced back to state 0 on every frame, so its node is never drawn and it can
        // always be chosen.
        stageStates[5] = 0;
        unnamed.Draw.drawImage(canvas, mapBackground, 0, 0);
        for(int i = 0; i < stageStates.length; i++)
            if(stageStates[i] == 1)
                canvas.drawImage(frameImages[i == 5 ? 2 : i], nodeCoords[i << 1], nodeCoords[(i << 1) + 1], 0);

        // About one frame in twenty moves the marker to its other height; the modulo below keeps
        // blinkFrame at 0 or 1.
        if(unnamed.ImageDraw.rollPercent(5))
            blinkFrame++;
        if(levelImage != null)
            if(blinkFrame == 0)
                unnamed.Draw.drawImageRegion(canvas, levelImage, selectCoords[selectedIndex << 1], selectCoords[(selectedIndex << 1) + 1] - 12, levelImage.getWidth(), levelImage.getHeight(), 0, 0);
            else
                unnamed.Draw.drawImageRegion(canvas, levelImage, selectCoords[selectedIndex << 1], selectCoords[(selectedIndex << 1) + 1] - 15, levelImage.getWidth(), levelImage.getHeight(), 0, 0);
        blinkFrame %= 2;
        unnamed.DialogBox.drawButton(canvas, "OK", null);
        // The label is centred vertically in a 22-pixel bar at y 294; with a line height of 16 it
        // draws at 294 + 3 + 3 = 300.
        unnamed.DialogBox.drawTextLine(canvas, characterNames[selectedIndex], -1, 294 + (22 - unnamed.Metrics.lineHeight >> 1) + 3, 0xffffcd, 0x4b2200, 20);
        // Only stages in state 0 can be entered. The map images are cleared at once, so
        // loadResources has to run again before the map is drawn next time.
        if(isKeyDown(49184) && stageStates[selectedIndex] == 0) {
            nextLevel = stageIds[selectedIndex];
            boolean flag = true;
            stageStates[selectedIndex] = 0;
            GameScreen self = this;
            self.mapBackground = null;
            self.levelImage = null;
            self.frameImages = null;
            // For stage 501, a successful loadTrack(19, true) stops and releases the music and
            // skips Player.startLevel; otherwise the level starts at once.
            if(nextLevel == 501 && Music.loadTrack(19, true)) {
                Music.stop();
                Music.release();
                flag = false;
            }
            if(flag)
                Player.startLevel(nextLevel);
        }
    }

    /**
     * Shows only the lowest occupied entry in the queue and returns after drawing it, so entries
     * appear one at a time in slot order.
     */
    private static void drawDialog2() {
        for(int i = 0; i < dialogQueue.length; i++)
            if(dialogQueue[i] != null) {
                // The box grows one line step per extra wrapped line; with a line height of 14 and
                // three lines it is 30 + 15 × 2 = 60 tall, and at 320 - boxHeight >> 1 the shift
                // applies after the subtraction, which centres it at y 130.
                int boxHeight = 30 + (unnamed.Metrics.lineHeight + 1) * (unnamed.DialogBox.wrapText(dialogQueue[i], unnamed.Metrics.font, 240 - unnamed.Metrics.margin).length - 1);
                int boxY = 320 - boxHeight >> 1;
                int boxW = 240;
                int index = i;
                unnamed.Draw.drawGradientBox(canvas, 0, boxY, boxW, boxHeight, 1778207, 14416364);
                unnamed.Draw.drawGradientBox(canvas, 3, boxY + 3, 234, boxHeight - 6, 14416364, 7581604);
                // The text height is the inner box height rounded down to whole lines, so wrapped
                // text never spills past the inner frame.
                unnamed.DialogBox.drawWrappedText(canvas, dialogQueue[index], 0x46314f, 240 - (238 - unnamed.Metrics.margin) + 4 >> 1, boxY + 5 + (20 - unnamed.Metrics.lineHeight >> 1), 240 - unnamed.Metrics.margin, unnamed.Metrics.lineHeight * ((boxHeight - 6) / unnamed.Metrics.lineHeight));
                // An entry is removed only when the key is held and the dialog is confirmed and
                // not cancelled. If the key is held without a confirm, the dialog state is reset
                // instead.
                if(isKeyDown(49184))
                    if(unnamed.DialogBox.isConfirmed()) {
                        if(!unnamed.DialogBox.isCancelled()) {
                            unnamed.DialogBox.setPressed(false);
                            dialogQueue[index] = null;
                            // In slotMode, closing a dialog also writes 99 into field 7 of the
                            // slot chosen by frameCount.
                            if(slotMode)
                                slots[frameCount][7] = 99;
                        }
                    } else {
                        unnamed.DialogBox.reset();
                    }
                return;
            }

        // Reached only when every queue slot is null.
        loaded = false;
    }

    /**
     * Stores the text in the first free slot and raises loaded. When the queue is full the text is
     * dropped and loaded is left unchanged.
     */
    public static void queueDialog(String text) {
        for(int i = 0; i < dialogQueue.length; i++)
            if(dialogQueue[i] == null) {
                dialogQueue[i] = text;
                loaded = true;
                return;
            }

    }

    /**
     * The panel opens in its first state, with the title highlighted, and paused stays true until
     * drawInfoPanel sees the confirm key.
     */
    final void showInfo(int index) {
        detailsExpanded = false;
        fadeTimer = index;
        paused = true;
    }

    private void drawInfoPanel() {
        // GameText.yangChoices holds pairs: entry 2n is the title and entry 2n+1 is the body, so
        // index 3 reads entries 6 and 7.
        String titleLines[] = unnamed.DialogBox.wrapText(GameText.yangChoices[fadeTimer << 1], unnamed.Metrics.font, 232);
        String bodyLines[] = unnamed.DialogBox.wrapText(GameText.yangChoices[(fadeTimer << 1) + 1], unnamed.Metrics.font, 232);
        int titleHeight = titleLines.length * (unnamed.Metrics.lineHeight + 1) + 1;
        int bodyHeight = bodyLines.length * (unnamed.Metrics.lineHeight + 1);
        // With a line height of 14, one title line and three body lines give titleHeight 16,
        // bodyHeight 45 and a total of 67, so top is (320 - 67) >> 1 = 126.
        int totalHeight = titleHeight + bodyHeight + 6;
        int top = 320 - totalHeight >> 1;
        unnamed.Draw.drawGradientBox(canvas, 0, top, 240, totalHeight, 1778207, 14416364);
        unnamed.Draw.drawGradientBox(canvas, 3, top + 3, 234, totalHeight - 6, 14416364, 7581604);
        canvas.setColor(0xc0bb92);
        // Whichever part is selected gets the light fill and the outlined yellow text, and the
        // other part is drawn as plain dark text.
        if(!detailsExpanded) {
            canvas.fillRect(5, top + 5, 230, titleHeight - 2);
            int i;
            for(i = 0; i < titleLines.length; i++)
                unnamed.DialogBox.drawTextLine(canvas, titleLines[i], 6, top + 4 + i * (unnamed.Metrics.lineHeight + 1), 0xe8d75f, 0x46314f, 20);

            canvas.setColor(0x46314f);
            for(i = 0; i < bodyLines.length; i++)
                canvas.drawString(bodyLines[i], 6, top + 2 + titleHeight + i * (unnamed.Metrics.lineHeight + 1), 20);

        } else {
            canvas.fillRect(5, top + 1 + titleHeight, 230, bodyHeight);
            canvas.setColor(0x46314f);
            for(int i = 0; i < titleLines.length; i++)
                canvas.drawString(titleLines[i], 6, top + 4 + i * (unnamed.Metrics.lineHeight + 1), 20);

            for(int i = 0; i < bodyLines.length; i++)
                unnamed.DialogBox.drawTextLine(canvas, bodyLines[i], 6, top + 2 + titleHeight + i * (unnamed.Metrics.lineHeight + 1), 0xe8d75f, 0x46314f, 20);

        }
        // One key switches the highlight between title and body, and the other closes the panel by
        // clearing paused; the switch is checked first, so a frame never does both.
        if(isKeyDown(3332))
            detailsExpanded = !detailsExpanded;
        else
        if(isKeyDown(49184))
            paused = false;
    }
}
