/*
 * An actor on the stage: the player (actors[0], moved by the keys in control) or one built from a
 * row of GameBase.actorData (enemies that approach, strike and shoot; allies; shopkeepers).
 * Position is the feet in 8.8 fixed point; the body box and blow box come from the animation.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.ImageDraw;
import unnamed.ImageLoader;
import unnamed.LoadState;

final class Sprite {

    /** Player's standing and attack animations by weapon 0..2. */
    private static final int[] STAND = {25, 0, 29}, ATTACK = {26, 1, 30};
    /** Player's shared animations. */
    private static final int WALK_ANIM = 2, JUMP_ANIM = 3, SLIDE_ANIM = 4, DODGE_ANIM = 5, HURT_ANIM = 6, SKILL_ANIM = 7;
    /** Speeds in px per frame: walk, jump, gravity, fastest fall, slide, dodge, enemy walk. */
    private static final int WALK = 6, JUMP = 14, GRAVITY = 2, MAX_FALL = 15, SLIDE = 10, DODGE = 8, ENEMY_WALK = 2;
    /** Stands for an animation not loaded yet. */
    private static final Animation NONE = new Animation();
    /** Counts the player's moves; an enemy is hurt once per move (struck holds the move). */
    private static int moveId;

    /** Feet position, 8.8 fixed point. */
    int posX, posY;
    /** 1 faces left, 0 right. */
    int facing;
    Image image;
    /** Image number: /m_s_image/Actor<imageNumber>.png = GameScreen.actorImages[imageNumber]. */
    int imageNumber;
    /** Bits 0..7 of the row's flags (3 on minimap, 4 shopkeeper, 6 melee, 7 shooter); flags[3]
     * also means present: false once dead. */
    boolean[] flags = new boolean[8];
    boolean ally, enemy;
    /** Set by Music's scenes while this actor acts (Music.lockingActor); input waits on it. */
    boolean active;
    /** The attack (state 2) is under way; clearing it ends the attack. */
    boolean attacking;
    int health;
    /** Frames since the actor was hurt; the hurt state (3) lasts 6. */
    int hurtTimer;
    /** x, y offset (px from the feet) of the head: damage numbers and key prompts. */
    int[] anchor = {0, -46};
    /** Index in GameBase.actors (0 = the player). */
    int index;
    /** 0 on the ground, 1 in the air. */
    int airState;
    /** Id of the animation playing. */
    int animationId;
    DamageText damageText = new DamageText();
    /** 0 free, 2 attack, 3 hurt, 4 slide, 5 dodge, 6 skill. */
    private int state;
    private int timer, cooldown, vy, jumpVx, frame, tick, playMode, struck = -1;
    /** Offset of this actor's row in GameBase.actorData. */
    private int row;
    private Animation anim = NONE;

    /** The player. */
    Sprite() {
        flags[3] = true;
        ally = true;
    }

    /** Actor index from the actorData row at offset row. */
    Sprite(int index, int row) {
        int[] d = GameBase.actorData;
        this.index = index;
        this.row = row;
        imageNumber = d[row];
        for (int i = 0; i < 8; i++) {
            flags[i] = (d[row + 2] >> i & 1) != 0;
        }
        flags[3] = true;
        enemy = (d[row + 2] & 0xc0) != 0;
        ally = !enemy;
        health = d[row + 3];
        posX = d[row + 7] << 8;
        posY = d[row + 8] << 8;
        facing = d[row + 9];
        setAnimation(0, d[row + 1]);
        reload();
    }

    /** Takes the image again from GameScreen.actorImages (the player's from the weapon in use). */
    void reload() {
        if (index == 0) {
            imageNumber = Player.getEquippedSlot(0) + 1;
        }
        image = GameScreen.actorImages == null ? null : GameScreen.actorImages[imageNumber];
    }

    /** Plays animation id from its first frame; playMode 0 loops, otherwise it stops on its last. */
    void setAnimation(int playMode, int id) {
        this.playMode = playMode;
        animationId = id;
        anim = GameBase.animations == null || GameBase.animations[id] == null ? NONE : GameBase.animations[id];
        anchor[1] = anim.box[1];
        setFrame(0);
    }

    void setFrame(int f) {
        frame = f;
        tick = 0;
    }

    private void play(int playMode, int id) {
        if (animationId != id || anim == NONE) {
            setAnimation(playMode, id);
        }
    }

    /** Body box relative to the feet: left, top, right, bottom (px). */
    int[] bounds() {
        return anim.box;
    }

    /** True when box (px offsets, mirrored when boxFacing is 1) around the 8.8 point x, y overlaps
     * this actor's body. */
    boolean hitTest(int x, int y, int[] box, int boxFacing) {
        int[] b = bounds();
        int px = x >> 8, py = y >> 8, bx = posX >> 8, by = posY >> 8;
        int x0 = px + (boxFacing == 1 ? -box[2] : box[0]), x1 = px + (boxFacing == 1 ? -box[0] : box[2]);
        return x0 < bx + b[2] && bx + b[0] < x1 && py + box[1] < by + b[3] && by + b[1] < py + box[3];
    }

    /** True when a solid tile touches the body's right (or left) side. */
    boolean hitsWall(boolean right) {
        int[] b = bounds();
        int x = (posX >> 8) + (right ? b[2] : b[0] - 1), y = posY >> 8;
        for (int dy = b[1]; dy < b[3]; dy += 8) {
            if (LoadState.isSolid(x, y + dy)) {
                return true;
            }
        }
        return LoadState.isSolid(x, y + b[3] - 1);
    }

    /** True when map x px lies past the map's right (or left) edge. */
    static boolean outOfBounds(int px, boolean right) {
        return right ? px >= LoadState.columns * LoadState.tileWidth : px < 0;
    }

    /** True when a solid tile lies in map row y under the body's width. */
    private boolean solidRow(int y) {
        int[] b = bounds();
        int x = posX >> 8;
        for (int dx = b[0]; dx < b[2]; dx += 8) {
            if (LoadState.isSolid(x + dx, y)) {
                return true;
            }
        }
        return LoadState.isSolid(x + b[2] - 1, y);
    }

    /** Moves dx px, one at a time, until a wall or the map's edge; false when stopped. */
    private boolean moveX(int dx) {
        boolean right = dx > 0;
        for (int n = Math.abs(dx); n > 0; n--) {
            if (hitsWall(right) || outOfBounds((posX >> 8) + (right ? bounds()[2] : bounds()[0] - 1), right)) {
                return false;
            }
            posX += right ? 256 : -256;
        }
        return true;
    }

    /** Rises or falls by vy, stopping at ceilings and landing on solid tiles, then gravity. */
    private void fall() {
        for (int n = Math.abs(vy); n > 0; n--) {
            if (vy < 0 ? solidRow((posY >> 8) + bounds()[1] - 1) : solidRow(posY >> 8)) {
                vy = 0;
                break;
            }
            posY += vy < 0 ? -256 : 256;
        }
        if (vy >= 0 && solidRow(posY >> 8)) {
            vy = 0;
            jumpVx = 0;
            airState = 0;
        } else {
            airState = 1;
            vy = Math.min(vy + GRAVITY, MAX_FALL);
        }
    }

    /** 2 attack, 3 hurt, 4 slide, 5 dodge, 6 skill, 0 free; without force only a free actor
     * changes. */
    void changeState(int s, boolean force) {
        if (force || state == 0) {
            state = s;
            timer = 0;
            attacking = s == 2;
            if (index == 0) {
                // A new move of the player: it may hurt each enemy once, and its animation restarts.
                moveId++;
                animationId = -1;
            }
        }
    }

    /** One frame of the player: the keys, moves, blows and the camera. */
    void control() {
        if (Player.getHp(0) <= 0) {
            if (Player.maxQuantity(Player.reviveItemId) <= 0) {
                // Frozen until the failed page; a continue starts standing, not in this blow.
                state = vy = jumpVx = 0;
                attacking = false;
                GameBase.gameOver = true;
                return;
            }
            Player.useItem(0, Player.reviveItemId);
            GameScreen.addMessage(GameText.getHint(28), 0xffff00);
        }
        int held = GameBase.keyState, now = GameBase.keysNow, dir = 0;
        if (state == 2 && !attacking) {
            state = 0;
        }
        if (state == 0) {
            dir = (held & 4112) != 0 ? -1 : (held & 8256) != 0 ? 1 : 0;
            if (dir != 0) {
                facing = dir < 0 ? 1 : 0;
            }
            if ((now & 1028) != 0) {
                if (airState == 0) {
                    vy = -JUMP;
                } else if (hitsWall(true) || hitsWall(false)) {
                    // Off the wall: up again and away from it.
                    facing = hitsWall(true) ? 1 : 0;
                    jumpVx = facing == 1 ? -WALK : WALK;
                    vy = -JUMP;
                }
            } else if ((now & 10) != 0 && airState == 0) {
                // Key 1 jumps left, key 3 right.
                facing = (now & 2) != 0 ? 1 : 0;
                jumpVx = facing == 1 ? -WALK : WALK;
                vy = -JUMP;
            } else if ((now & 2304) != 0 && airState == 0) {
                changeState(4, true);
            } else if ((now & 128) != 0 && airState == 0) {
                changeState(5, true);
            } else if ((now & 16416) != 0) {
                for (int i = 1; i < GameBase.actorCount; i++) {
                    Sprite a = GameBase.actors[i];
                    if (a != null && a.flags[3] && a.flags[4] && Math.abs(a.posX - posX) >> 8 < 40 && Math.abs(a.posY - posY) >> 8 < 40) {
                        GameScreen.menuPage = 0;
                        GameBase.state = 14;
                        return;
                    }
                }
                changeState(2, true);
            } else if ((now & 1) != 0) {
                if (Player.getMp(0) >= 15) {
                    Player.changeMp(-15);
                    changeState(6, true);
                } else {
                    GameScreen.addMessage(GameText.getHint(21), 0xff0000);
                }
            } else if ((now & 512) != 0) {
                Player.switchWeapon();
                int n = Player.getEquippedSlot(0) + 1;
                if (GameScreen.actorImages[n] == null) {
                    GameScreen.actorImages[n] = ImageLoader.load("/m_s_image/Actor" + n + ".png");
                }
                reload();
            }
            moveX(dir != 0 ? dir * WALK : jumpVx);
        } else if (state == 3) {
            if (hurtTimer < 3) {
                moveX(facing == 1 ? 3 : -3);
            }
            if (++hurtTimer >= 6) {
                state = 0;
            }
        } else if (state == 4 || state == 5) {
            // Slide forward, dodge backward.
            int speed = state == 4 ? SLIDE : -DODGE;
            moveX(facing == 1 ? -speed : speed);
        }
        fall();
        int w = Player.getEquippedSlot(0);
        play(state == 2 || state == 6 ? 1 : 0, state == 2 ? ATTACK[w] : state == 3 ? HURT_ANIM : state == 4 ? SLIDE_ANIM
                : state == 5 ? DODGE_ANIM : state == 6 ? SKILL_ANIM : airState != 0 ? JUMP_ANIM : dir != 0 ? WALK_ANIM : STAND[w]);
        if (state == 2 || state >= 4) {
            strike();
            if (++timer >= (state == 6 ? 8 : state == 2 ? 5 : 6)) {
                state = 0;
                attacking = false;
            }
        }
        int mw = LoadState.columns * LoadState.tileWidth, mh = LoadState.rows * LoadState.tileHeight;
        GameBase.cameraX = Math.max(0, Math.min((posX >> 8) - 120, mw - 240));
        GameBase.cameraY = Math.max(0, Math.min((posY >> 8) - 200, mh - 320));
    }

    /** Hurts each enemy that the blow box of the player's move touches, once per move. */
    private void strike() {
        for (int i = 1; i < GameBase.actorCount; i++) {
            Sprite t = GameBase.actors[i];
            if (t != null && t.flags[3] && t.enemy && t.health > 0 && t.struck != moveId && t.hitTest(posX, posY, anim.hitBox, facing)) {
                t.struck = moveId;
                t.hurtTimer = 0;
                t.changeState(3, true);
                // The rule of the player's bullets (GameScreen.paintGame).
                int damage = Player.getAttack(0) * 20;
                int dealt = damage < 0 ? 1 : damage;
                t.health -= dealt;
                t.damageText.show(t.posX >> 8, (t.posY >> 8) + t.anchor[1], dealt + ImageDraw.randomInt(60), damage > Player.criticalLimit(0));
                GameScreen.comboStarted = false;
                GameScreen.startCombo();
            }
        }
    }

    /** One frame of a stage actor: at no health it stays until its damage number has risen, then
     * leaves and pays its experience and money; hostiles face, approach, strike, shoot. */
    void update() {
        if (health <= 0 && enemy) {
            if (damageText.timer <= 0) {
                flags[3] = false;
                Player.addExp(GameBase.actorData[row + 5]);
                Player.earnGold(GameBase.actorData[row + 6]);
            }
            return;
        }
        Sprite p = GameBase.player;
        int dx = (p.posX - posX) >> 8, dy = (p.posY - posY) >> 8;
        if (cooldown > 0) {
            cooldown--;
        }
        if (state == 3) {
            if (hurtTimer < 3) {
                moveX(dx > 0 ? -3 : 3);
            }
            if (++hurtTimer >= 6) {
                state = 0;
            }
        } else if (state == 2) {
            // The blow lands on the third frame, so the player can dodge it.
            if (++timer == 3 && p.hitTest(posX, posY, anim.hitBox, facing)) {
                hurtPlayer();
            }
            if (timer >= 6) {
                state = 0;
                attacking = false;
            }
        } else if (enemy && Math.abs(dx) < 160 && Math.abs(dy) < 80) {
            facing = dx < 0 ? 1 : 0;
            if (flags[6] && p.hitTest(posX, posY, anim.hitBox, facing)) {
                if (cooldown == 0) {
                    changeState(2, true);
                    cooldown = 16;
                }
            } else if (flags[7] && Math.abs(dx) >= 64 && cooldown == 0) {
                GameScreen.addBullet(this, 2, posX, posY, facing == 1, 0);
                cooldown = 30;
            } else if (flags[6] || Math.abs(dx) > 120) {
                moveX(facing == 1 ? -ENEMY_WALK : ENEMY_WALK);
            }
        }
        fall();
    }

    /** Takes this actor's attack less the player's defence (at least 1) from the player's HP,
     * unless the player is dodging or still hurt; also when this shooter's bullet hit the player. */
    void hurtPlayer() {
        Sprite p = GameBase.player;
        if (p.state == 3 || p.state == 5) {
            return;
        }
        int d = Math.max(1, GameBase.actorData[row + 4] - Player.getDefense(0));
        Player.changeHp(-d);
        p.hurtTimer = 0;
        p.changeState(3, true);
        p.damageText.show(p.posX >> 8, (p.posY >> 8) + p.anchor[1], d, false);
    }

    /** Draws the actor with the camera at cameraX, cameraY, then its damage number. */
    void draw(Graphics g, int cameraX, int cameraY) {
        if (image == null) {
            reload();
        }
        anim.draw(g, image, frame, (posX >> 8) - cameraX, (posY >> 8) - cameraY, facing == 1);
        int n = anim.frames.length;
        if (n > 0 && ++tick >= anim.frames[frame % n][6]) {
            tick = 0;
            if (frame + 1 < n) {
                frame++;
            } else if (playMode == 0) {
                frame = 0;
            }
        }
        damageText.draw(g, cameraX, cameraY);
    }
}
