/*
 * Drives the player character on the puzzle board: it loads its sprite sheet, keeps a screen x
 * tied to a board column, and picks an animation sequence from its state and pending direction.
 * Each frame, update steps the animation, slides the character toward its column, waits for
 * cleared tiles to die, or, in the clearing state, resolves the match on the shared board and adds
 * scores once no tile is in state 2, then draws. Shared state lives in the PuzzleCanvas passed in
 * (tiles, grid, pendingTiles, score fields) and in its static stage, difficulty and totalScore.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 神仙控制器
 */
public final class Cursor {

	//精灵表
	private SpriteSheet sprite;
	/**
	 * Plays sequences from the sprite sheet; setState picks the sequence, and update steps and
	 * draws it.
	 */
	private Animation animator;
	private Image image = null;

	//画面坐标
	public int x = 0;
	/**
	 * update changes only x; y is not changed by this class.
	 */
	public int y = 223;
	//当前状态
	public int state = 2;

	//待处理的方向，-1 为无
	public int pendingMove = -1;
	//水平
	public int column = 0;
	
	/**
	 * Board whose tiles, grid, pendingTiles and score fields the clearing logic reads and changes
	 * directly.
	 */
	private PuzzleCanvas game = null;

	public Cursor(PuzzleCanvas game) throws IOException {

		this.game = game;
				
			image = Image.createImage("/shen.png");
			sprite = SpriteSheet.load("shen", image);
		
		animator = new Animation(sprite);
		
		// Runs while pendingMove is still -1, so the base standing sequence 0 is chosen.
		setState(0);
		column = 2;
		// Column 2 gives x = 9 + 2*27 + 13 = 76.
		x = positionOf(column);
		// The clearing code indexes tiles with row, so it must hold a real row before state 4
		// resolves.
		row = -1;
	}

	// 当前列bitmap的横向位置
	private int positionOf(int column) //当前列
	{
		// Columns sit 27 pixels apart with 22 pixels before column 0, so column 0 maps to 22 and
		// column 3 to 103.
		return 9 + column * 27 + 13;
	}

	/**
	 * 改变精灵图
	 * @param state
	 */
	public final void setState(int state) {
		this.state = state;
		// States 0 to 2 each own five sequences (0-4, 5-9, 10-14): the base one for direction -1,
		// 8 or 9, and one per direction pair d and d+4; state 1 with pendingMove 5 gives 1*5+2 =
		// 7, and any other pendingMove keeps the current sequence.
		switch (this.state) {

		// 站立,向右移动,向左移动
		case 0:
		case 1:
		case 2: {
			switch (pendingMove) {
			case -1:
			case 9:
			case 8:
				animator.setSequence(this.state * 5);
				break;
			case 0:
			case 4:
				animator.setSequence(this.state * 5 + 1);
				break;
			case 1:
			case 5:
				animator.setSequence(this.state * 5 + 2);
				break;
			case 2:
			case 6:
				animator.setSequence(this.state * 5 + 3);
				break;
			case 3:
			case 7:
				animator.setSequence(this.state * 5 + 4);
				break;
			}
		}
			break;

		// 防御/攻击状态
		default:
			// Later states follow on from 15: state 3 plays 15, state 5 plays 17, state 7 plays
			// 19.
			animator.setSequence(15 + this.state - 3);
			break;
		}
	}

	// 开始游戏
	private static final int STATE_PLAYING = 0;
	// 向右移动中
	private static final int STATE_MOVING = 1;
	// 向左移动中
	private static final int STATE_MOVING_LEFT = 2;
	// 消除状态
	private static final int STATE_BEGINCLEAR = 3;
	// 连消结算
	private static final int STATE_CLEARING = 4;
	// 攻击
	private static final int STATE_ATTACK = 5;
	// 只播放一次动画
	private static final int STATE_SHOT = 7;

	private int speed = 10;
	public int row = -1;


	//是否消完了：没有方块处于状态 2
	public final boolean isBoardEmpty() {
		// Scans the 11-column by 7-row board, skipping empty cells.
		for (int i = 0; i < 11; ++i)
			for (int j = 0; j < 7; ++j)
				if (game.tiles[i][j] != null
						&& game.tiles[i][j].state == 2) {
					return false;
				}

		return true;
	}

	/**
	 * States 4 and 7 skip the looping step because their cases call advanceOnce instead, so their
	 * animations play once rather than repeat.
	 */
	public final void update(Graphics g) //draw
	{
		// 帧播放
		if (state != 7 && state != 4 )
			animator.advanceLoop();
		// 动作
		switch (state) {
		// 向右移动
		case STATE_MOVING: {
			// Moves 10 pixels per frame and snaps on overshoot: from x 76 to column 3 it goes 86,
			// 96, then 106 clamped to 103, and the character stands again.
			x += speed;
			int loc = positionOf(column);
			if (x >= loc) {
				x = loc;
				setState(0);
			}
		}
			break;

		// 向左移动
		case STATE_MOVING_LEFT: {
			x -= speed;
			int loc = positionOf(column);
			if (x <= loc) {
				x = loc;
				setState(0);
			}
		}
			break;

		case STATE_BEGINCLEAR: {
			boolean alldead = true;
			// An empty pendingTiles list counts as all dead, so the cursor returns to standing at
			// once.
			for (int i = 0; i < game.pendingTiles.size(); i++) {
				Actor actor = (Actor) game.pendingTiles.elementAt(i);
				if (!actor.dead) {
					alldead = false;
					break;
				}
			}
			if (alldead) {				
				setState(STATE_PLAYING);
				
			}
		}
			break;

		// 每次动画结束时先消掉连起来的，再由连起来的这个点开始进行 float fill,
		// 进行下一次消或是结束
		case STATE_CLEARING: {
			// 播放一次动画
			animator.advanceOnce();	
			//连消动画结束
				if (isBoardEmpty()) {
					int count = 0;
					// resetGrid and clearing mixedGroup come before countSelectableTiles, so the
					// mixedGroup tested next reflects only this count.
					game.resetGrid();
					game.mixedGroup = false;

					// 方块状态 3 为开始消除
					if (pendingMove > 8 || pendingMove < 4) {
						// 消除动画结束后立即count个数经过检测的tile
						if (game.countSelectableTiles(column, row, pendingMove) >= 3) {
							// The kind at column,row is spread: tiles from row to higher indices
							// down this column are set to state 3 until an empty cell, then every
							// compatible tile on the board is set and counted.
							if (game.mixedGroup) //精灵图两样
							{
								int kind = game.tiles[column][row].kind; //种类
								
								//碰撞消除状态
								for (int i = row; i < 7 && game.tiles[column][i] != null; ++i) {
									game.tiles[column][i].setState(3);							
								}
								
								//精灵图两样时间接消除数组
								int matched = 0;
								for (int k = 0; k < 11; ++k)
									for (int l = 0; l < 7; ++l)
										if (game.tiles[k][l] != null
												&& game.tiles[k][l]
														.isCompatible(kind)) {
											game.tiles[k][l]
													.setState(3);
											++matched;
										}

								// Each counted tile adds 100 to totalScore while stage is
								// non-negative, plus 50, 100 or 150 bonus at difficulty 1, 2 or 3;
								// 4 tiles at difficulty 2 add 400 to each.
								if (PuzzleCanvas.stage >= 0) {
									game.scoreMultiplier++;
									PuzzleCanvas.totalScore += 100 * matched;
								}
								if (PuzzleCanvas.difficulty > 0) {
									if (PuzzleCanvas.difficulty == 1) {
										game.bonusScore += (50 * matched);
									} else if (PuzzleCanvas.difficulty == 2) {
										game.bonusScore += (100 * matched);
									} else if (PuzzleCanvas.difficulty == 3) {
										game.bonusScore += (150 * matched);
									}
								}
								// The pending list and grid are cleared only after every mark has
								// been placed.
								game.pendingTiles.removeAllElements();
								game.resetGrid();
							}else
							{
								//连消动画结束 再执行float fill 防止错判
								int matched = game.floodFill(column, row, (pendingMove),
								-1);
								
								 // The cells left at 1 in game.grid are the ones cleared; three or
								 // more score exactly as in the mixed case.
								 if (matched >= 3)
				                  {

				                      if (PuzzleCanvas.stage >= 0)
				                      {
				                          ++game.scoreMultiplier;
				                          //累计积分

				                          PuzzleCanvas.totalScore += (matched * 100);
				                      }
				                      if (PuzzleCanvas.difficulty > 0)
				                      {
				                          if (PuzzleCanvas.difficulty == 1)
				                          {
				                              game.bonusScore += (50 * matched);
				                          }
				                          else if (PuzzleCanvas.difficulty == 2)
				                          {

				                              game.bonusScore += (100 * matched);
				                          }
				                          else if (PuzzleCanvas.difficulty == 3)
				                          {

				                              game.bonusScore += (150 * matched);
				                          }
				                      }

				                      for (int j = 0; j < 11; ++j)
				                      {
				                          for (int k = 0; k < 7; ++k)
				                          {
				                              if (game.grid[j][k] == 1)
				                              {
				                                  game.tiles[j][k].setState(3);
				                              }
				                          }
				                      }

				                      game.pendingTiles.removeAllElements();
				                      game.resetGrid();
				                  }
								 
							}
						} else {
							// Fewer than three countable tiles: nothing is cleared, and the
							// pending list and grid are dropped.
							game.pendingTiles.removeAllElements();
							game.resetGrid();
						}// 没碰到能消的，就去除所有pendingTile，并重制坐标组
					} else {
						// 方向 4~8 时以上一格的种类作为消除的种类

						// 消除动画结束后立即count个数经过检测的tile
						if (game.countSelectableTiles(column, row, pendingMove) >= 3) {
								// For directions 4 to 8 the kind comes from the tile one row
								// above, so row must be at least 1 and that cell non-null.
								int kind = game.tiles[column][row - 1].kind; //种类
								
								//碰撞消除状态
								for (int i = row; i < 7 && game.tiles[column][i] != null; ++i) {
									game.tiles[column][i].setState(3);							
								}
								
								//间接消除同种类的方块
								for (int k = 0; k < 11; ++k)
									for (int l = 0; l < 7; ++l)
										if (game.tiles[k][l] != null
												&& game.tiles[k][l]
														.isCompatible(kind)) {
											
											// A non-8 kind never clears kind-8 tiles even when
											// compatible, while kind 8 clears every compatible
											// tile; count covers only tiles set in this loop.
											if (kind != 8 ) {
												if (game.tiles[k][l].kind != 8 ) {
													game.tiles[k][l]
															.setState(3);
													count++;

												}
											} 
											else {
												game.tiles[k][l]
														.setState(3);
												count++;

											}

										}

								// Scoring uses the same per-tile values as the other branches.
								if (PuzzleCanvas.stage >= 0) {
									game.scoreMultiplier++;
									PuzzleCanvas.totalScore += 100 * count;
								}
								if (PuzzleCanvas.difficulty > 0) {
									if (PuzzleCanvas.difficulty == 1) {
										game.bonusScore += (50 * count);
									} else if (PuzzleCanvas.difficulty == 2) {
										game.bonusScore += (100 * count);
									} else if (PuzzleCanvas.difficulty == 3) {
										game.bonusScore += (150 * count);
									}
								}
								game.pendingTiles.removeAllElements();
								game.resetGrid();
						} else {
							game.pendingTiles.removeAllElements();
						}
					}

					// Reset before setState so the standing sequence chosen is the base one.
					pendingMove = -1; //无向
					setState(STATE_PLAYING); //站立
				

				}

		}
			break;

		case STATE_ATTACK: {
			// Returns to standing only once advanceOnce reports true.
			if (animator.advanceOnce()) {
				setState(0);
			}
		}
			break;

		case STATE_SHOT: {		
			// No exit from state 7 here; it holds until another caller sets a new state.
			animator.advanceOnce();
		}
			break;
		}

	
		// 绘制当前帧
		animator.drawAt(g, x, y);

		if (state == STATE_BEGINCLEAR) //爱心消除
		
		{
			
		// During begin-clear a mist animation is stepped and drawn on top each frame, at the
		// negated cursor position with 30 added to y.
		game.sprites.mistAnim.advanceOnce();
		game.sprites.mistAnim.drawAtPosition(g, -x,-y+30);

		}
		
	}

}
