/*
 * Holds the shared state of a play scene: the player, a fixed pool of particle sprites, drop
 * sprites on layer 2, bag counts, gold and one-shot event flags. It also provides the per-frame
 * helpers that step, move and paint these. Drops made by spawnTileSprites go through createSprite
 * onto layer 2; updateEnemies pulls them toward the player and, on contact, either adds gold or
 * stocks the item. Particles reuse slots in sprites: spawnParticles fills stats[0..1] with a unit
 * direction, stats[3..4] with speed components and stats[5] with a life of 1000, and
 * updateParticles consumes them. The reward panel reads selectedIndex2, which popScene refills
 * from pendingKeys on a key press.
 */
package unnamed;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

	/** 主角精灵 */
	public Sprite player;
	
	public Sprite[] actors;
	
	/** 特效粒子精灵池 */
	public Sprite[] sprites;
	
	public Sprite current;
	
	/**
	 * drawBackground steps and paints this sprite only while it is visible; resetBackground makes
	 * it visible again at the player's position.
	 */
	public Sprite background;
	
	/** 精灵图层，用于移除播放完毕的精灵 */
	public SpriteLayers spriteManager;
	
	public ScriptPlayer overlay;

	public boolean active = true;
	
	public boolean loading = false;
	
	public boolean active3 = true;
	
	public boolean active5 = true;

	public int frameCount2 = 0;

	public Image bombImage;
	
	/** 对话框边框图片 */
	public Image frameImage;
	
	/** 物品图标数组 */
	public static Image[] icons;
	
	public Image frameImage2;

	/** 玩家金币数量 */
	public int gold;

	/** 决定掉落物品档次的等级 */
	public byte animDelay2;
	
	public byte attackLevel;
	
	public byte FLAG_A;
	
	public byte FLAG_B;
	
	public byte FLAG_C;
	
	public byte FLAG_D;
	
	public byte FLAG_E;
	
	/** 滚动对象每帧左移的距离 */
	public int lives;
	
	/**
	 * Its toString is printed to standard output after every non-coin pickup in updateEnemies.
	 */
	public Vector messageQueue;
	
	/** 背包物品数组 */
	public StatTable[] bagItems;
	
	/** 背包物品数量数组 */
	public byte[] itemCounts;
	
	/** 每种物品的数量上限 */
	public byte coinSlot;
	
	/** 当前关卡数据 */
	public TileMap levelData;
	
	/** 物品已满、无法拾取时为 true */
	public boolean collided;
	
	/** 事件标志数组 */
	public byte[] eventData;

	/** 待展示的获得物品索引栈 */
	public Stack pendingKeys;
	
	/** 选中的物品索引2 */
	public int selectedIndex2;


	/**
	 * 绘制背景
	 * 根据背景精灵的状态决定是否绘制背景
	 * @param graphics 绘图对象
	 */
	private void drawBackground(Graphics graphics) {
		// On the step where stepFrame reports the animation has ended, the sprite is hidden
		// instead of painted. It then stays hidden until resetBackground runs.
		if (background.visible) {
			if (background.stepFrame()) {
				background.visible = false;
			}
			else
				background.paint(graphics);
		}
	}

	/**
	 * 重置背景状态
	 * 设置背景动画、位置和翻转状态
	 */
	private void resetBackground() {
		// Visibility must be set here, or drawBackground would skip the restarted animation.
		background.visible = true;
		background.setAnimation(0, 0);
		background.setPosition(player.x, player.y);
		// Flipping only on a mismatch keeps a repeated reset from flipping an already matching
		// sprite back.
		if (player.flipBits != background.flipBits) {
			background.toggleFlip(1);
		}
	}

	/**
	 * 在指定坐标位置生成特效精灵
	 * @param x X坐标
	 * @param y Y坐标
	 */
	private void spawnBullet(int x, int y) {
		// Uses sprite id 14 on layer 9, the same kind the two handleEffect methods scan. Neither
		// of them removes animation 1.
		Sprite c = Sprite.create(14, x, y, (byte) 2);
		SpriteLayers.add(9, c);
		c.setAnimation(1, 0);
	}

	/**
	 * 生成效果精灵
	 * 根据源精灵类型创建相应的视觉效果
	 * @param source 源精灵对象
	 */
	private void spawnEffect(Sprite source) {
		Sprite c = Sprite.create(14, source.x, source.y, (byte) 2);
		SpriteLayers.add(9, c);
		// The effect animation comes from the source id: 0 gives 2, 1 gives 9, and 5 to 8 give 10
		// to 13. Any other id keeps the animation Sprite.create gave it. Animations 2 and 9 are
		// the ones handleEffectType2 and handleEffectType9 later step and remove.
		switch (source.spriteId) {
		case 0:
			c.setAnimation(2, 0);
			break;
		case 1:
			c.setAnimation(9, 0);
			break;
		case 5:
			c.setAnimation(10, 0);
			break;
		case 6:
			c.setAnimation(11, 0);
			break;
		case 7:
			c.setAnimation(12, 0);
			break;
		case 8:
			c.setAnimation(13, 0);
			break;
		}
		// resetFlash runs for every spawned effect, whatever the source id.
		resetFlash();
	}

	/**
	 * 处理类型9效果的每帧逻辑
	 * 遍历效果图层，动画播放完毕后移除精灵
	 */
	private void handleEffectType9() {
		// Only id 14 with animation 9 is stepped here; every other sprite on layer 9 is left
		// untouched. The sprite is removed through spriteManager on the step its animation ends.
		for (int a = 0; a < SpriteLayers.layers[9].length; a++) {
			Sprite p = SpriteLayers.layers[9][a];
			switch (p.spriteId) {
			case 14:
				switch (p.animationId) {
				case 9:
					if (p.stepFrame()) {
						spriteManager.remove(p);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * 处理类型2效果的每帧逻辑
	 * 遍历效果图层，动画播放完毕后移除精灵
	 */
	private void handleEffectType2() {
		// Same scan as handleEffectType9, but it steps and removes animation 2 instead of 9.
		for (int a = 0; a < SpriteLayers.layers[9].length; a++) {
			Sprite p = SpriteLayers.layers[9][a];
			switch (p.spriteId) {
			case 14:
				switch (p.animationId) {
				case 2:
					if (p.stepFrame()) {
						spriteManager.remove(p);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * 处理精灵滚动逻辑
	 * 更新游戏对象的水平移动和动画
	 */
	private void scrollEntities() {
		// Only layer 1 sprites with id 16 and animation 14 scroll. Each moves left by lives per
		// call.
		for (int a = 0; a < SpriteLayers.layers[1].length; a++) {
			Sprite sprite = SpriteLayers.layers[1][a];
			switch (sprite.spriteId) {
				case 16:
					switch (sprite.animationId) {
						case 14:
							// 向左移动对象
							sprite.x -= lives;
							// Wraps to the right screen edge once the sprite passes the camera's
							// left edge. For example, with cameraX 100, width 240 and lives 3, x
							// 101 becomes 98 and is reset to 340.
							if (sprite.x < TileMap.cameraX) {
								// 重置到屏幕右侧
								sprite.x = TileMap.cameraX + GameCanvas.width;
							}
							// 控制动画循环
							if (sprite.stepFrame())
								sprite.setAnimation(sprite.animationId, 0);
							break;
					}
					break;
			}
		}
	}

	/**
	 * 根据精灵类型和 animDelay2 在其位置生成掉落精灵
	 * @param sprite 源角色精灵对象
	 */
	private void spawnTileSprites(Sprite sprite) {
		// The source id and the animDelay2 tier (1, 2, or 3 and above) choose the drop types. For
		// ids 1 to 7, an animDelay2 of 0 or below drops nothing. The second drop sits 5 px to the
		// right of the first.
		switch (sprite.spriteId) {
			case 1:
				if (animDelay2 == 1) {
					createSprite(sprite.x, sprite.y, 3);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (animDelay2 == 2) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (animDelay2 >= 3) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 10);
				}
				break;
			case 2:
				// Id 2 also depends on lastFrame: frames 0 and 1 roll for types 0 to 2, frame 2
				// rolls for types 4 to 6, and any other frame drops nothing.
				if (sprite.lastFrame == 0 || sprite.lastFrame == 1) {
					if (GameData.randomInRange(0, 4) == 0) {
						if (animDelay2 == 1) createSprite(sprite.x, sprite.y, 0);
						else if (animDelay2 == 2) createSprite(sprite.x, sprite.y, 1);
						else if (animDelay2 >= 3) createSprite(sprite.x, sprite.y, 2);
					}
				} else if (sprite.lastFrame == 2) {
					if (GameData.randomInRange(0, 4) == 0) {
						if (animDelay2 == 1) createSprite(sprite.x, sprite.y, 4);
						else if (animDelay2 == 2) createSprite(sprite.x, sprite.y, 5);
						else if (animDelay2 >= 3) createSprite(sprite.x, sprite.y, 6);
					}
				}
				break;
			case 3:
				if (animDelay2 == 1) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 1);
					}
				} else if (animDelay2 == 2) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 2);
					}
				} else if (animDelay2 >= 3) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 3);
					}
				}
				break;
			// The two rolls are independent, so id 4 can drop both items, one, or none.
			case 4:
				if (animDelay2 == 1) {
					if (GameData.randomInRange(0, 1) == 0) createSprite(sprite.x, sprite.y, 1);
					if (GameData.randomInRange(0, 1) == 0) createSprite(sprite.x, sprite.y, 5);
				} else if (animDelay2 == 2) {
					if (GameData.randomInRange(0, 2) == 0) createSprite(sprite.x, sprite.y, 2);
					if (GameData.randomInRange(0, 4) == 0) createSprite(sprite.x, sprite.y, 6);
				} else if (animDelay2 >= 3) {
					if (GameData.randomInRange(0, 2) == 0) createSprite(sprite.x, sprite.y, 3);
					if (GameData.randomInRange(0, 4) == 0) createSprite(sprite.x, sprite.y, 7);
				}
				break;
			case 5:
				if (animDelay2 == 1) {
					createSprite(sprite.x, sprite.y, 3);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (animDelay2 == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 10);
				} else if (animDelay2 >= 3) {
					createSprite(sprite.x, sprite.y, 11);
					createSprite(sprite.x + 5, sprite.y, 10);
				}
				break;
			case 6:
				if (animDelay2 == 1) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (animDelay2 == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 8);
				} else if (animDelay2 >= 3) {
					createSprite(sprite.x, sprite.y, 13);
					createSprite(sprite.x + 5, sprite.y, 8);
				}
				break;
			case 7:
				if (animDelay2 == 1) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 3);
				} else if (animDelay2 == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 8);
				} else if (animDelay2 >= 3) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 12);
				}
				break;
			case 8:
					// Id 8 ignores animDelay2 and always drops types 9 and 11.
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 11);
				break;
		}
	}

	/**
	 * 生成特效粒子
	 * 在指定位置创建环形散开的特效粒子
	 * @param x 中心X坐标
	 * @param y 中心Y坐标
	 * @param particleType 粒子类型
	 */
	private void spawnParticles(int x, int y, int particleType) {
		// 查找可用的粒子槽位
		for (int i = 0; i < sprites.length; i++) {
			// The first invisible slot is reused. If every slot is visible, the loop ends and
			// nothing spawns.
			if (!sprites[i].visible) {
				// 初始化粒子参数
				int step = 1000;
				// 1000 in fixed point is the base speed that gets split across the two axes.
				int bound = FixedMath.fromInt(step);
				// 生成随机方向
				int rmax = 50;
				int rmin = -50;
				// The horizontal range (-50..50) is wider than the vertical one (-10..10), so
				// bursts spread mostly sideways.
				int expand = GraphicsUtil.randomInt(rmin, rmax);
				int raMax = 10;
				int raMin = -10;
				int ra = GraphicsUtil.randomInt(raMin, raMax);
				// 计算标准化方向向量
				int dSquare = expand * expand + ra * ra;
				int xDir = FixedMath.fromInt(expand);
				int yDir = FixedMath.fromInt(ra);
				// Dividing both parts by the vector's length leaves a unit direction in fixed
				// point, stored in stats[0] and stats[1].
				xDir = FixedMath.divide(xDir, FixedMath.sqrt(FixedMath.fromInt(dSquare)));
				yDir = FixedMath.divide(yDir, FixedMath.sqrt(FixedMath.fromInt(dSquare)));
				// 设置初始速度和最大速度
				int xDirMax = FixedMath.multiply(bound, xDir);
				int yDirMax = FixedMath.multiply(bound, yDir);
				int sMax = 100;
				int sMin = 40;
				// A larger speedOrder gives a slower particle. For example, direction (1,0) with
				// speedOrder 50 gives 1000/50 = 20, so stats[3] = 20 and stats[4] = 0.
				int speedOrder = GraphicsUtil.randomInt(sMin, sMax);
				int speedOrderFix = FixedMath.fromInt(speedOrder);
				int xDirMaxSpeed = FixedMath.divide(xDirMax, speedOrderFix);
				int yDirMaxSpeed = FixedMath.divide(yDirMax, speedOrderFix);
				// 初始化粒子属性
				sprites[i].counter = particleType;
				sprites[i].stats = new int[6];
				sprites[i].setAnimation(particleType, 0);
				sprites[i].visible = true;
				sprites[i].x = x;
				sprites[i].y = y;
				sprites[i].stats[0] = xDir;
				sprites[i].stats[1] = yDir;
				sprites[i].stats[3] = (byte) FixedMath.roundToInt(xDirMaxSpeed);
				sprites[i].stats[4] = (byte) FixedMath.roundToInt(yDirMaxSpeed);
				// Life starts at 1000. updateParticles subtracts 100 per frame, so the drift speed
				// reaches zero after ten frames.
				sprites[i].stats[5] = 1000;
				return;
			}
		}
	}

	/**
	 * 创建新的精灵对象
	 * 在指定位置创建指定类型的精灵并添加到图层中
	 * @param x X坐标
	 * @param y Y坐标
	 * @param type 精灵类型
	 * @return 创建的精灵对象
	 */
	private Sprite createSprite(int x, int y, int type) {
		// Drops are sprite id 18 on layer 2. counter is both the animation id and the bag index
		// that updateEnemies uses. With the stats left all zero, the coin drift in updateEnemies
		// computes a speed of 0 for drops made here.
		Sprite sprite = Sprite.create(18, x, y, (byte) 2);
		sprite.counter = type;
		SpriteLayers.add(2, sprite);
		sprite.stats = new int[6];
		sprite.setAnimation(sprite.counter, 0);
		return sprite;
	}

	/**
	 * 更新特效粒子状态
	 * 绘制所有活动粒子并更新其位置、速度和生命周期
	 * @param graphics 绘图对象
	 */
	private void updateParticles(Graphics graphics) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].visible) {
				Sprite sprite = sprites[i];
				sprite.paint(graphics);
				// Painting happens before the move, so the drawn position trails the updated one
				// by a frame.
				sprite.advanceFrame();
				// 更新特效生命周期，速度随剩余寿命衰减
				sprite.stats[5] -= 100;
				int op = sprite.stats[5] <= 0 ? 0 : FixedMath.fromIntMilli(0, sprite.stats[5]);
				// d is the length of the stored speed components (20 in the spawnParticles
				// example). The new step is d times op along the stored unit direction.
				int dSquare = sprite.stats[3] * sprite.stats[3] +
						sprite.stats[4] * sprite.stats[4];
				int d = FixedMath.sqrt(FixedMath.fromInt(dSquare));
				// 计算新的移动向量
				int xDirMaxSpeed = FixedMath.multiply(d, op);
				xDirMaxSpeed = FixedMath.multiply(xDirMaxSpeed, sprite.stats[0]);
				int yDirMaxSpeed = FixedMath.multiply(d, op);
				yDirMaxSpeed = FixedMath.multiply(yDirMaxSpeed, sprite.stats[1]);
				sprite.stepX = FixedMath.roundToInt(xDirMaxSpeed);
				sprite.stepY = FixedMath.roundToInt(yDirMaxSpeed);
				// 检测与玩家的距离，吸引效果
				if (Math.abs(player.x - sprite.x) < 50 && Math.abs(player.y - sprite.y) < 50) {
					int dirX = 1;
					if (player.x > sprite.x) {
						dirX = 1;
					} else {
						dirX = -1;
					}
					if (player.x == sprite.x) {
						dirX = 0;
					}
					sprite.stepX = dirX * 11;
					int dirY = 1;
					if (player.y > sprite.y) {
						dirY = 1;
					} else {
						dirY = -1;
					}
					if (player.y == sprite.y) {
						dirY = 0;
					}
					sprite.stepY = dirY * 7;
					// 检测与玩家的碰撞
					if (Math.abs(player.x - sprite.x) < 12 && Math.abs(player.y - sprite.y) < 8) {
						if (sprite.animationId == 16) {
							deactivateParticle(i);
							gold += 10;
							return;
						} else if (sprite.animationId == 17) {
							deactivateParticle(i);
							gold += 50;
							return;
						} else if (sprite.animationId == 18) {
							deactivateParticle(i);
							gold += 100;
							return;
						}
					}
				}
				// 应用移动
				levelData.moveSprite(sprite);
			}
		}
	}

	/**
	 * 停用特效粒子
	 * 将指定粒子的状态设置为不可见并重置属性
	 * @param particleIndex 粒子索引
	 */
	private void deactivateParticle(int particleIndex) {
		// Resetting counter, stats and animation, then hiding the slot, lets spawnParticles reuse
		// it.
		sprites[particleIndex].counter = -1;
		sprites[particleIndex].stats = new int[6];
		sprites[particleIndex].setAnimation(0, 0);
		sprites[particleIndex].visible = false;
	}

	/**
	 * 更新掉落物品
	 * 处理物品被吸向玩家、拾取以及金币的移动
	 */
	private void updateEnemies() {
		for (int a = 0; a < SpriteLayers.layers[2].length; a++) {
			Sprite sprite = SpriteLayers.layers[2][a];
			switch (sprite.spriteId) {
				case 18:
					switch (sprite.animationId) {
						// Animations 14 and 15 only play out and are then removed. The return ends
						// the scan for this frame.
						case 14: // 获得物品
						case 15:
							// 物品获得动画
							if (sprite.stepFrame()) {
								spriteManager.remove(sprite);
								return;
							}
							break;
						default:
							// 更新物品动画
							sprite.advanceFrame();
							// 检测与玩家的距离
							if (Math.abs(player.x - sprite.x) < 50 && Math.abs(player.y - sprite.y) < 50) {
								// Coins are always attracted. Other drops are attracted only while
								// the bag count for their counter is below coinSlot; otherwise
								// collided is set. Every drop in range overwrites collided, so it
								// reflects the last one checked.
								if (sprite.animationId == 16 || sprite.animationId == 17 || sprite.animationId == 18 || itemCounts[sprite.counter] < coinSlot) {
									collided = false;
									int dirX = 1;
									if (player.x > sprite.x) {
										dirX = 1;
									} else {
										dirX = -1;
									}
									if (player.x == sprite.x) {
										dirX = 0;
									}
									sprite.stepX = dirX * 11;
									int dirY = 1;
									if (player.y > sprite.y) {
										dirY = 1;
									} else {
										dirY = -1;
									}
									if (player.y == sprite.y) {
										dirY = 0;
									}
									sprite.stepY = dirY * 7;
									// 检测与玩家的碰撞
									if (Math.abs(player.x - sprite.x) < 12 && Math.abs(player.y - sprite.y) < 8) {
										if (sprite.animationId == 16) {
											// Coins are only hidden here, not removed from layer
											// 2.
											sprite.visible = false;
											gold += 10;
											return;
										} else if (sprite.animationId == 17) {
											sprite.visible = false;
											gold += 50;
											return;
										} else if (sprite.animationId == 18) {
											sprite.visible = false;
											gold += 100;
											return;
										}
										// Switching to animation 14 sends the sprite into the
										// play-out-and-remove branch on later frames. The item is
										// stocked and added as a shortcut once, at the moment of
										// contact.
										sprite.setAnimation(14, 0);
										stockItem(bagItems[sprite.counter]);
										addShortcutItem(sprite.counter);
										System.out.println(messageQueue.toString());
									}
									levelData.moveSprite(sprite);
								} else {
									collided = true;
								}
							}
							break;
					}
					// Coins run this block after the switch as well. On a frame where the default
					// branch already ran, they advance their animation twice. The drift uses the
					// same decay rule as updateParticles.
					if (sprite.animationId == 16 || sprite.animationId == 17 || sprite.animationId == 18) {
						// 金币类掉落的减速移动
						sprite.advanceFrame();
						sprite.stats[5] -= 100;
						int op = sprite.stats[5] <= 0 ? 0 : FixedMath.fromIntMilli(0, sprite.stats[5]);
						int dSquare = sprite.stats[3] * sprite.stats[3] +
								sprite.stats[4] * sprite.stats[4];
						int d = FixedMath.sqrt(FixedMath.fromInt(dSquare));
						// 计算新的移动向量
						int xDirMaxSpeed = FixedMath.multiply(d, op);
						xDirMaxSpeed = FixedMath.multiply(xDirMaxSpeed, sprite.stats[0]);
						int yDirMaxSpeed = FixedMath.multiply(d, op);
						yDirMaxSpeed = FixedMath.multiply(yDirMaxSpeed, sprite.stats[1]);
						sprite.stepX = FixedMath.roundToInt(xDirMaxSpeed);
						sprite.stepY = FixedMath.roundToInt(yDirMaxSpeed);
						// 应用移动
						levelData.moveSprite(sprite);
					}
					break;
			}
		}
	}

	/**
	 * 设置游戏标志
	 * 根据标志索引设置相应的游戏状态标志位
	 * @param flagIndex 标志索引
	 * @return 是否成功设置标志
	 */
	private boolean setFlag(int flagIndex) {
		// Returns true only the first time a valid index is set. An index outside eventData reads
		// as set, so it is refused at the first check.
		int i = flagIndex;
		if (isFlagSet(i)) {
			return false;
		}
		if (i >= 0 && i < eventData.length) {
			eventData[i] = 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查标志是否已设置
	 * 查询指定索引的游戏标志状态，越界索引视为已设置
	 * @param flagIndex 标志索引
	 * @return 标志状态
	 */
	private boolean isFlagSet(int flagIndex) {
		// Only the value 1 counts as set. Any index outside eventData reports true.
		if (flagIndex >= 0 && flagIndex < eventData.length) {
			if (eventData[flagIndex] == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 绘制奖励面板
	 * 显示获得物品或功能的奖励信息面板
	 *
	 * @param graphics 绘图对象
	 */
	private void drawRewardPanel(Graphics graphics) {
		int width = GameCanvas.width;
		// 解析物品属性
		StringBuffer buffer1 = new StringBuffer();
		// The first non-zero value among stats[3] to stats[8] picks a single effect line, and
		// later stats are ignored. If all are zero, buffer1 stays empty and measures 0 high.
		if (bagItems[selectedIndex2].stats[3] != 0) {
			buffer1.append(new StringBuffer().append("补充").append(bagItems[selectedIndex2].stats[3]).append(
					"%生命").toString());
		} else if (bagItems[selectedIndex2].stats[4] != 0) {
			buffer1.append(new StringBuffer().append("补充").append(bagItems[selectedIndex2].stats[4]).append(
					"%气力").toString());
		} else if (bagItems[selectedIndex2].stats[5] != 0) {
			buffer1.append(new StringBuffer().append("永久增加生命上限").append(bagItems[selectedIndex2].stats[5]).toString());
		} else if (bagItems[selectedIndex2].stats[6] != 0) {
			buffer1.append(new StringBuffer().append("气力增长加").append(bagItems[selectedIndex2].stats[6]).toString());
		} else if (bagItems[selectedIndex2].stats[7] != 0) {
			buffer1.append(new StringBuffer().append("永久增加").append(bagItems[selectedIndex2].stats[7]).append(
					"点攻击力").toString());
		} else if (bagItems[selectedIndex2].stats[8] != 0) {
			buffer1.append(new StringBuffer().append("永久增加").append(bagItems[selectedIndex2].stats[8]).append(
					"点防御力").toString());
		}
		// 计算描述文本布局
		int buffer1_line_p_height = measureWrappedHeight(buffer1, width - frameImage.getWidth() * 2, graphics.getFont());
		StringBuffer buffer2 = new StringBuffer(GameTexts.itemDescriptions[selectedIndex2]);
		int buffer2_line_p_height = measureWrappedHeight(buffer2, width - frameImage.getWidth() * 2, graphics.getFont());

		// Panel height is the font height, the effect text, 30, two frame heights and 20, plus the
		// description height.
		int offsetY = graphics.getFont().getHeight() + buffer1_line_p_height + 30 + frameImage.getHeight() * 2 + 20;
		int panelHeight = buffer2_line_p_height + offsetY;
		// The shift binds looser than the minus, so this is (height - panelHeight) / 2. For
		// example, (320 - 200) >> 1 = 60 centres the panel vertically.
		int panelY = GameCanvas.height - panelHeight >> 1;
		// 绘制面板背景
		drawPanel(graphics, 0, panelY, width, panelHeight);
		// 计算图标和名称布局
		int title_w = graphics.getFont().stringWidth(GameTexts.itemNames[selectedIndex2]);
		String description = GameTexts.itemDescriptions[selectedIndex2];
		graphics.getFont().stringWidth(description);

		graphics.setFont(GameData.plainSmallFont);
		graphics.setColor(0x000000);
		// 绘制标题行
		int text_x = 0 + (GameCanvas.width - title_w - icons[selectedIndex2].getWidth() - GameData.primaryPanel.measureWidth("获得：") >> 1);
		graphics.drawString("获得：", text_x, panelY + 10, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(icons[selectedIndex2], text_x + GameData.primaryPanel.measureWidth("获得："), panelY + 10, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(GameTexts.itemNames[selectedIndex2], text_x + GameData.primaryPanel.measureWidth("获得：") + icons[selectedIndex2].getWidth(), panelY + 10, Graphics.TOP | Graphics.LEFT);
		frameImage.getWidth();
		// 绘制属性和描述
		int item_text_y = panelY + icons[selectedIndex2].getHeight() + frameImage.getHeight();
		drawWrappedText(graphics, buffer1, item_text_y, width - frameImage.getWidth() * 2);
		drawWrappedText(graphics, buffer2, item_text_y + buffer1_line_p_height + GameData.plainSmallFont.getHeight(), width - frameImage.getWidth() * 2);
		// 绘制继续提示
		graphics.setColor(0xffffff);
		// The continue prompt is centred on the panel's bottom edge.
		graphics.drawString("按0键继续", GameCanvas.width - graphics.getFont().stringWidth("按0键继续") >> 1, panelY + panelHeight, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 按键后显示下一个待展示的获得物品，没有则切回状态 0
	 */
	private void popScene() {
		// Nothing happens until key 1 is held. Each press then shows the most recently pushed item
		// first, since pendingKeys is a stack.
		if (GameCanvas.isKeyHeld(1)) {
			if (pendingKeys.isEmpty()) {
				// State 0 is entered once every pending item has been shown.
				setState((byte) 0);
				return;
			} else {
				selectedIndex2 = ((Integer) pendingKeys.pop());
				setState((byte) 22);
			}
		}
	}

	/**
	 * 计算换行文本的总高度
	 * 在给定宽度限制下计算文本换行后的总高度
	 * @param text 要计算的文本
	 * @param labelWidth 最大宽度限制
	 * @param font 字体对象
	 * @return 换行文本的总高度
	 */
	private static int measureWrappedHeight(StringBuffer text, int labelWidth, Font font) {
		// 文本宽度和字体设置
		int totalWidth = 0;
		StringBuffer label = new StringBuffer();
		// 初始化换行文本列表
		Vector list = new Vector();
		int i = 0;
		// 换行处理循环
		while (i < text.length()) {
			// Lines break at a newline (10) or when the next character would exceed labelWidth. A
			// character that overflows is not consumed and starts the next line. For example,
			// width 30 with 12 px characters splits "abcd" into "ab" and "cd".
			int nextWidth = totalWidth + font.charWidth(text.charAt(i));
			if (text.charAt(i) == 10 || nextWidth > labelWidth) {
				// 换行符本身不计入文本，跳过它
				if (text.charAt(i) == 10) {
					// The newline is consumed so it never appears in a line.
					i++;
				}
				totalWidth = 0;
				list.addElement(label);
				label = new StringBuffer();
				continue;
			}
			label.append(text.charAt(i));
			totalWidth += font.charWidth(text.charAt(i));
			i++;
			if (i < text.length()) continue;
			// The final partial line is added when the last character is reached. A trailing
			// newline therefore adds no empty line.
			list.addElement(label);
			break;
		}
		// Height is the line count times the font height, with no extra line spacing.
		return list.size() * font.getHeight();
	}

	/**
	 * 绘制带换行的文本
	 * 将文本按指定宽度换行并居中绘制
	 * @param graphics 绘图对象
	 * @param text 要绘制的文本
	 * @param labelY Y坐标位置
	 * @param labelWidth 标签宽度限制
	 */
	private static void drawWrappedText(Graphics graphics, StringBuffer text, int labelY, int labelWidth) {
		// 文本宽度和字体设置
		int totalWidth = 0;
		StringBuffer label = new StringBuffer();
		// 初始化换行文本列表
		Vector list = new Vector();
		int i = 0;
		// 换行处理循环
		while (i < text.length()) {
			// The break test uses the small font's character width, but the running width below
			// adds the CJK width plus 1 per character.
			int nextWidth = totalWidth + GameData.plainSmallFont.charWidth(text.charAt(i));
			if (text.charAt(i) == 10 || nextWidth > labelWidth) {
				// 换行符本身不输出，跳过它
				if (text.charAt(i) == 10) {
					i++;
				}
				totalWidth = 0;
				list.addElement(label);
				label = new StringBuffer();
				continue;
			}
			label.append(text.charAt(i));
			// '^' characters stay in the line text but add nothing to the running width.
			if (text.charAt(i) != '^')
				totalWidth += GameData.primaryPanel.getCjkCharWidth() + 1;
			i++;
			if (i < text.length()) continue;
			list.addElement(label);
			break;
		}
		int i2 = 0;
		// 渲染每行文本
		GameData.primaryPanel.setFont(GameData.plainSmallFont);
		GameData.primaryPanel.color = 0xffffff;
		for (int i3 = 0; i3 < list.size(); i3++) {
			label = (StringBuffer) list.elementAt(i3);
			// Each line is centred by its character count, including any '^', times the CJK width.
			GameData.primaryPanel.drawHighlighted(graphics, label.toString(), (GameCanvas.width - label.toString().toCharArray().length * GameData.primaryPanel.getCjkCharWidth()) >> 1, labelY + i2);
			// Lines are spaced by the panel's lineHeight plus 1, which may differ from the font
			// height measureWrappedHeight uses.
			i2 += GameData.primaryPanel.lineHeight + 1;
			if (i3 + 1 < list.size()) continue;
			return;
		}
	}
}
