/*
 * Simulates one aiming level. A ball fired from (240, 660) travels at 400 px per second in
 * straight lines and bounces off the level's horizontal and vertical wall segments. It scores by
 * how squarely it strikes a round 64 px target. shoot() sets the launch heading from tilt, and
 * update(delta) then advances the flight, the target's hit frames, the sway, the end-of-level fade
 * and, on levels above 28, the target's looping movement. After levelOver, updateStarAnimation
 * adds bonus points and sets scoreRunning when it finishes; updateStars then counts displayedScore
 * up and clears it, and checkScore stores an improved result. stateTime is shared by the fade, the
 * star animation and the count-up, and each stage resets it to zero for the next.
 */
package com.pellania.bubbleshooter;

import assets.LevelData;
import assets.Sounds;

public class BubbleLevel
{
	/**
	 * Top-left corner of the 64 by 64 target; the hit test and updateMovement work with its
	 * centre, 32 px in, which starts at (240, 116).
	 */
	public int targetX = 208;
	public int targetY = 84;
	
	/**
	 * spriteOffset steps by 64 through the hit frames; swayOffset swings up to 15 px in
	 * updateSway.
	 */
	int spriteOffset = 0, swayOffset = 0;
	
	/**
	 * Set by shoot(): aimAngle is the launch angle from the horizontal and aimOffset its angle
	 * from the vertical, so the two always sum to 90 degrees.
	 */
	private float aimAngle, aimOffset;
	
	/**
	 * Sets how many bonus stars updateStarAnimation shows (at most three, each worth 20000) and
	 * how long it holds; when it is zero, a finished shot starts the fade.
	 */
	int shotsLeft = 4;
	
	int score = 0, displayedScore = 0;
	int starCount = 0, highScore = 0;
	/**
	 * Next star count that plays the star sound in updateStars; it starts at 1 so that no sound
	 * plays for zero stars.
	 */
	int starsAwarded = 1;
	
	int[] starOffsets = new int[4];
	int[] starAlphas = new int[4];
	
	int[] dragStart = {-1, -1};
	int[] dragDelta = {-1, -1};
	
	/**
	 * Wall segments as x1, y1, x2, y2 groups, each horizontal or vertical with the smaller
	 * coordinate first, as the range checks in resolveAimHit require; room for 16 segments.
	 */
	float[] wallSegments = new float[64];
	
	private int movePhase = 0;
	/**
	 * Change in y per pixel of x travel for the moving target, set in loadLevel.
	 */
	private float moveSlope = 0;
	
	/**
	 * Aim input in degrees from the vertical; a positive value aims right, and zero or below aims
	 * left.
	 */
	float tilt = 0;
	
	float lastAngle = 0;
	float pendingAngle = 0;
	
	float shotTime = 0;
	float moveTime = 0;
	float spriteTime = 0;
	float swayTime = 0;
	float stateTime = 0;
	
	int levelIndex = 1;
	int segmentCount = 0;
	int valueCount = 0;
	
	/**
	 * Half of the plane the ball is heading into: 0 right, 1 down, 2 left, 3 up. aimRight picks
	 * one of the two diagonals in that half (see updateShot).
	 */
	private int aimDirection = 0;
	
	/**
	 * Start of the current flight segment; resolveAimHit moves it to the next wall hit, or to -1,
	 * -1 when nothing is hit.
	 */
	int shooterX = 240;
	int shooterY = 660;
	
	/**
	 * Tangent of slopeAngle; resolveAimHit multiplies or divides an axis offset by it to find
	 * where the path meets a wall.
	 */
	float aimSlope = 0;
	
	boolean aimRight = true;
	boolean shooting = false;
	boolean swaying = false;
	boolean hitTarget = false;
	boolean targetDone = false;
	boolean fading = false;
	boolean levelOver = false;
	boolean scoreRunning = false;
	boolean newHighScore = false;
	
	boolean moveEnabled = false;
	
	int starStage = 0;
	
	int ballX = 0, ballY = 0;
	
	/**
	 * The segment start kept for placing the ball, since shooterX and shooterY already hold the
	 * segment's end.
	 */
	private int bounceX = 0, bounceY = 0;
	private int moveStartX = 0, moveStartY = 0;
	
	private float travelDistance = 0;
	private float moveOffset = 0;
	
	private float shotLength = 0;
	
	private float sinAngle = 0, cosAngle = 0;
	
	private int moveSpeed = 100;
	
	/**
	 * Stores the level number for saving results, then loads that level's walls, target motion and
	 * stored high score.
	 */
	public BubbleLevel(int level)
	{
		levelIndex = level;
		
		loadLevel(level);
	}
	
	/**
	 * Steps the hit animation every 0.07 s in 64 px frames. At 0.21 s the offset reaches 192 and
	 * targetDone stops further calls from update(), so offsets 0, 64 and 128 are shown.
	 */
	private void advanceFrame(float delta)
	{
		spriteTime += delta;
		
		int frame = (int)(spriteTime / 0.07f);
		
		spriteOffset = frame * 64;
		
		if (spriteOffset >= 192)
		{
			targetDone = true;
			
			return;
		}
	}
	
	/**
	 * Half sine over 0.3 s that peaks at 15 px at 0.15 s; after 0.3 s it clears swaying and zeroes
	 * the offset.
	 */
	private void updateSway(float delta)
	{
		swayTime += delta;
		
		swayOffset = (int)(15 * Math.sin((swayTime / 0.3f) * Math.PI));
		
		if (swayTime > 0.3f)
		{
			swaying = false;
			swayOffset = 0;
		}
	}
	
	/**
	 * Moves the ball 400 px per second along the current segment. When the distance passes the
	 * segment length, it picks the next heading from aimDirection and aimRight, asks resolveAimHit
	 * for the next wall and carries the excess distance into the new segment. A segment end
	 * outside 64 < y < 725, including the -1 that resolveAimHit leaves on no hit, ends the flight.
	 */
	private void updateShot(float delta)
	{
		shotTime += delta;
		
		travelDistance = shotTime * 400;
		
		// Right after shoot(), shotLength is 0, so the first call computes the first segment at
		// once.
		if (travelDistance > shotLength)
		{
			if (shooterY > 64 && shooterY < 725)
			{
				// No bounce sound at y 660, the launch height set by shoot().
				if (shooterY != 660)
				{
					if (GameProgress.soundEnabled)
					{
						Sounds.bounce.play(1.0f);
					}
				}
				
				float heading = 0;
				float slopeAngle = 0;
				
				bounceX = shooterX;
				bounceY = shooterY;
				
				// aimDirection and aimRight pick the heading in degrees and the angle
				// whose tangent gives the slope that resolveAimHit uses. shoot() always starts in
				// direction 3, moving upward.
				if (aimDirection == 0)
				{
					if (aimRight)
					{
						heading = -aimAngle;
						
						slopeAngle = aimOffset;
					}
					else
					{
						heading = aimAngle;
						
						slopeAngle = 90 + aimAngle;
					}
				}
				else if (aimDirection == 1)
				{
					if (aimRight)
					{
						heading = aimAngle + 180;
						
						slopeAngle = aimAngle;
					}
					else
					{
						heading = -aimAngle;
						
						slopeAngle = 90 + aimOffset;
					}
				}
				else if (aimDirection == 2)
				{
					if (aimRight)
					{
						heading = 90 + aimOffset;
						
						slopeAngle = aimOffset;
					}
					else
					{
						heading = 180 + aimAngle;
						
						slopeAngle = 90 + aimAngle;
					}
				}
				else
				{
					// Because aimAngle plus aimOffset is 90, 90 + aimOffset equals 180 - aimAngle,
					// the mirror of aimAngle, so left and right shots are symmetric.
					if (aimRight)
					{
						heading = aimAngle;
						
						slopeAngle = aimAngle;
					}
					else
					{
						heading = 90 + aimOffset;
						
						slopeAngle = 90 + aimOffset;
					}
				}
				
				heading /= 180.0f;
				double headingRadians = heading * Math.PI;
				
				sinAngle = (float)Math.sin(headingRadians);
				cosAngle = (float)Math.cos(headingRadians);
				
				// A straight-up shot (tilt 0) gives slopeAngle 90, whose tangent is unbounded, so
				// a large finite slope of 10000 is used.
				if (slopeAngle == 90)
				{
					aimSlope = 10000;
				}
				else
				{
					slopeAngle /= 180.0f;
					
					aimSlope = (float)Math.tan(slopeAngle * Math.PI);
				}
				
				resolveAimHit();
				
				// Keeps the distance already run past the old wall, so the ball starts the new
				// segment where it would have been; shotTime is then rescaled to match at 400 px
				// per second.
				travelDistance -= shotLength;
				
				shotLength = (float)Math.hypot(shooterX - bounceX, bounceY - shooterY);
				
				shotTime = travelDistance / 400;
			}
			else
			{
				// Only when no shots remain does a finished flight start the fade; otherwise
				// shooting simply stops.
				if (shotsLeft == 0)
				{
					stateTime = 0;
					
					fading = true;
				}
				
				shooting = false;
				
				return;
			}
		}
		
		// Screen y grows downward, so the upward sine part is subtracted.
		ballX = bounceX + (int)(cosAngle * travelDistance);
		ballY = bounceY - (int)(sinAngle * travelDistance);
		
		//Circle / Circle target hit detection
		if (ballY < targetY + 64)
		{
			// hitTarget stops the score from being worked out again while the ball passes on
			// through the target; the fade waits for the ball to leave.
			if (hitTarget == false)
			{
				// The ball is a point; this box test on the target square comes before the exact
				// circle test.
				if (ballX > targetX && ballX < targetX + 64)
				{
					int targetCenterX = targetX + 32;
					int targetCenterY = targetY + 32;
					
					double xSquared = Math.pow(ballX - targetCenterX, 2);
					double ySquared = Math.pow(targetCenterY - ballY, 2);
					
					double distanceSquared = xSquared + ySquared;
					double radiusSquared = 32 * 32;
					
					if (distanceSquared <= radiusSquared)
					{
						hitTarget = true;
						
						if (GameProgress.soundEnabled)
						{
							Sounds.hit.play(1.0f);
						}
						
						stateTime = 0;
						
						fading = true;
						
						float accuracy = 1;
						
						// When cosAngle is exactly zero the slope below is undefined, so accuracy
						// stays 1.
						if (cosAngle != 0)
						{
							// Places the target centre relative to the segment start with y
							// pointing up, so the path is the line y = slope * x.
							int relX = targetCenterX - bounceX;
							int relY = bounceY - targetCenterY;
							
							float slope = sinAngle / cosAngle;
							
							// Putting y = slope * x into (x - relX)^2 + (y - relY)^2 = 1024, the
							// circle of radius 32, gives quadA x^2 + quadB x + quadC = 0.
							float quadA = (float)(Math.pow(slope, 2) + 1);
							float quadB = -2 * relX - slope * 2.0f * relY;
							float quadC = (float)(Math.pow(relX, 2) + Math.pow(relY, 2) - 1024f);
							
							double discriminant = (float)(Math.pow(quadB, 2) - 4.0f * quadA * quadC);
							double negQuadB = -quadB;
							
							float solutionA = (float)((negQuadB + Math.sqrt(discriminant)) / (2 * quadA));
							float solutionB = (float)((negQuadB - Math.sqrt(discriminant)) / (2 * quadA));
							
							float candidateYA = slope * solutionA;
							float candidateYB = slope * solutionB;
							
							float offsetX = 0;
							float offsetY = 0;
							
							// The root nearer the segment start is where the path enters the
							// circle, and its offset from the centre is the surface normal at
							// impact.
							if ((float)(Math.pow(solutionA, 2) + Math.pow(candidateYA, 2)) <
								(float)(Math.pow(solutionB, 2) + Math.pow(candidateYB, 2)))
							{
								offsetX = solutionA - relX;
								offsetY = candidateYA - relY;
							}
							else
							{
								offsetX = solutionB - relX;
								offsetY = candidateYB - relY;
							}
							
							float impactAngle = (float)Math.atan2(offsetY, offsetX);
							float travelAngle = (float)Math.atan2(sinAngle, cosAngle);
							
							// On a dead-centre hit the normal points against the travel, so the
							// difference is pi and the deviation 0; a grazing hit leaves a quarter
							// turn. Clamping and abs keep the deviation within 0 to pi/2.
							double deviation =  Math.abs(impactAngle - travelAngle) - (float)Math.PI;
							
							if (deviation < -Math.PI / 2.0)
							{
								deviation = -(float)Math.PI / 2.0f;
							}
							
							if (deviation > Math.PI / 2.0)
							{
								deviation = (float)Math.PI / 2.0f;
							}
							
							deviation = Math.abs(deviation);
							
							// Example: a normal 45 degrees off head-on gives deviation pi/4,
							// accuracy 0.5 and a score of 20000; a head-on hit gives 40000.
							accuracy = (float)(1.0 - (deviation / (Math.PI / 2.0)));
						}
						
						score = (int)(40000 * accuracy);
					}
				}
			}
		}
	}
	
	/**
	 * After 1.5 s of fading, and only once the ball is no longer in flight, ends the level and
	 * resets stateTime and starStage for updateStarAnimation.
	 */
	private void updateFade(float delta)
	{
		stateTime += delta;
		
		if (stateTime > 1.5f)
		{
			if (shooting == false)
			{
				levelOver = true;
				
				stateTime = 0;
				
				starStage = 0;
			}
		}
	}

	/**
	 * Casts the current heading from shooterX, shooterY against each segment in the half given by
	 * aimDirection, keeps the nearest hit and sets aimDirection and aimRight to the reflected
	 * heading. A horizontal wall flips the vertical part of the motion; any other segment is
	 * treated as vertical and flips the horizontal part. Nearness is measured along the
	 * direction's main axis (x for 0 and 2, y for 1 and 3), so both kinds of wall compare on one
	 * scale.
	 */
	private void resolveAimHit()
	{
		int seg = 0;
		
		int hitX = -1;
		int hitY = -1;

		// Nearest hit so far along the main axis; only hits closer than 10000 are taken.
		int distance = 10000;
		
		// Offsets of the segment's end points from the current bounce point
		int startDx = 0;
		int startDy = 0;
		int endDx = 0;
		int endDy = 0;
		
		int intersectX = 0;
		int intersectY = 0;
		
		if (aimDirection == 0)
		{
			for (seg = 0; seg < segmentCount; ++seg)
			{
				startDy = (int)wallSegments[(seg * 4) + 1] - shooterY;
				endDx = (int)wallSegments[(seg * 4) + 2] - shooterX;
				endDy = (int)wallSegments[(seg * 4) + 3] - shooterY;
				startDx = (int)wallSegments[(seg * 4) + 0] - shooterX;
				
				// While moving right, only segments whose right end lies to the right of the point
				// can be hit.
				if (endDx > 0)
				{
					if (startDy == endDy)
					{
						// For a horizontal wall, the x offset where the path reaches the wall's
						// height is the slope times the height offset; it must be positive and
						// within the segment's x range.
						intersectX = (int)(aimSlope * startDy);
						
						if (intersectX > 0)
						{
							if (intersectX >= startDx)
							{
								if (intersectX <= endDx)
								{
									if (intersectX < distance)
									{
										hitX = shooterX + intersectX;
										hitY = shooterY + startDy;
										
										// A wall below sends the ball up (3) and a wall above
										// sends it down (1); either way it keeps moving right.
										if (startDy > 0)
										{
											aimDirection = 3;
											aimRight = true;
										}
										else
										{
											aimDirection = 1;
											aimRight = false;
										}
										
										distance = intersectX;
									}
								}
							}
						}
					}
					else
					{
						// This segment is treated as vertical at its right end's x, and the height
						// the path reaches there must lie within its y range.
						intersectY = (int)(endDx / aimSlope);
						
						if (intersectY >= startDy)
						{
							if (intersectY <= endDy)
							{
								if (endDx < distance)
								{
									hitX = shooterX + endDx;
									hitY = shooterY + intersectY;
									
									aimDirection = 2;
									
									// A hit below the point means the ball was going down, so it
									// goes on down-left; a hit above gives up-left.
									if (intersectY > 0)
									{
										aimRight = false;
									}
									else
									{
										aimRight = true;
									}
									
									distance = endDx;
								}
							}
						}
					}
						
				}
			}
		}
		else if (aimDirection == 1)
		{
			for (seg = 0; seg < segmentCount; ++seg)
			{
				endDx = shooterX - (int)wallSegments[(seg * 4) + 2];
				endDy = (int)wallSegments[(seg * 4) + 3] - shooterY;
				startDx = shooterX - (int)wallSegments[(seg * 4) + 0];
				startDy = (int)wallSegments[(seg * 4) + 1] - shooterY;
				
				// While moving down, offsets are measured with y down and x toward the left, and
				// only segments whose lower end is below the point count.
				if (endDy > 0)
				{
					if (endDx == startDx)
					{
						intersectY = (int)(aimSlope * endDx);
						
						if (intersectY > 0)
						{
							if (intersectY >= startDy)
							{
								if (intersectY <= endDy)
								{
									if (intersectY < distance)
									{
										hitX = shooterX - endDx;
										hitY = shooterY + intersectY;
										
										// A vertical wall to the left sends the ball right (0) and
										// one to the right sends it left (2).
										if (endDx > 0)
										{
											aimDirection = 0;
											
											aimRight = true;
										}
										else
										{
											aimDirection = 2;
											
											aimRight = false;
										}
										
										distance = intersectY;
									}
								}
							}
						}
					}
					else
					{
						intersectX = (int)(endDy / aimSlope);
						
						if (intersectX >= endDx)
						{
							if (intersectX <= startDx)
							{
								if (endDy < distance)
								{
									hitX = shooterX - intersectX;
									hitY = shooterY + endDy;
									
									aimDirection = 3;
									
									if (intersectX > 0)
									{
										aimRight = false;
									}
									else
									{
										aimRight = true;
									}
									
									distance = endDy;
								}
							}
						}
					}
				}
			}
		}
		else if (aimDirection == 2)
		{
			for (seg = 0; seg < segmentCount; ++seg)
			{
				endDy = shooterY - (int)wallSegments[(seg * 4) + 3];
				
				startDx = shooterX - (int)wallSegments[(seg * 4) + 0];
				
				startDy = shooterY - (int)wallSegments[(seg * 4) + 1];
				
				endDx = shooterX - (int)wallSegments[(seg * 4) + 2];

				// While moving left, only segments whose left end lies to the left of the point
				// count; offsets are measured leftward and upward.
				if (startDx > 0)
				{
					if (endDy == startDy)
					{
						intersectX = (int)(aimSlope * endDy);
						
						if (intersectX > 0)
						{
							if (intersectX >= endDx)
							{
								if (intersectX <= startDx)
								{
									if (intersectX < distance)
									{
										hitX = shooterX - intersectX;
										hitY = shooterY - endDy;
										
										if (endDy > 0)
										{
											aimDirection = 1;
											
											aimRight = true;
										}
										else
										{
											aimDirection = 3;
											
											aimRight = false;
										}
										
										distance = intersectX;
									}
								}
							}
						}
					}
					else
					{
						intersectY = (int)(startDx / aimSlope);
						
						if (intersectY >= endDy)
						{
							if (intersectY <= startDy)
							{
								if (startDx < distance)
								{
									hitX = shooterX - startDx;
									hitY = shooterY - intersectY;
									
									aimDirection = 0;
									
									if (intersectY > 0)
									{
										aimRight = false;
									}
									else
									{
										aimRight = true;
									}
									
									distance = startDx;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			for (seg = 0; seg < segmentCount; ++seg)
			{
				startDx = (int)wallSegments[(seg * 4) + 0] - shooterX;
				startDy = shooterY - (int)wallSegments[(seg * 4) + 1];
				
				endDx = (int)wallSegments[(seg * 4) + 2] - shooterX;
				endDy = shooterY - (int)wallSegments[(seg * 4) + 3];
				
				// While moving up, only segments whose top end lies above the point count.
				if (startDy > 0)
				{
					if (startDx == endDx)
					{
						intersectY = (int)(aimSlope * startDx);
						
						if (intersectY > 0)
						{
							if (intersectY >= endDy)
							{
								if (intersectY <= startDy)
								{
									if (intersectY < distance)
									{
										hitX = shooterX + startDx;
										hitY = shooterY - intersectY;
										
										if (startDx > 0)
										{
											aimDirection = 2;
											
											aimRight = true;
										}
										else
										{
											aimDirection = 0;
											
											aimRight = false;
										}
										
										distance = intersectY;
									}
								}
							}
						}
					}
					else
					{
						intersectX = (int)(startDy / aimSlope);
						
						if (intersectX >= startDx)
						{
							if (intersectX <= endDx)
							{
								if (startDy < distance)
								{
									hitX = shooterX + intersectX;
									hitY = shooterY - startDy;
									
									aimDirection = 1;
									
									if (intersectX > 0)
									{
										aimRight = false;
									}
									else
									{
										aimRight = true;
									}
									
									distance = startDy;
								}
							}
						}
					}
				}
			}
		}

		shooterX = hitX;
		shooterY = hitY;
	}
	
	/**
	 * Moves the target centre around a loop at moveSpeed px per second. Phase 0 goes up-right to x
	 * 448, phase 3 up-left to y 96, phase 2 down-left to x 32, and phase 1 down-right back to the
	 * start height. Each phase restarts moveTime from its corner.
	 */
	private void updateMovement(float delta)
	{
		moveTime += delta;
		
		// Only x moves at moveSpeed; y follows through moveSlope.
		moveOffset = moveTime * moveSpeed;
		
		if (movePhase == 0)
		{
			targetX = (int)(moveStartX + moveOffset);
			targetY = (int)(moveStartY - moveSlope * moveOffset);
			
			if (targetX >= 448)
			{
				moveStartX = 448;
				// The corner heights use the same formula as moveSlope, so each diagonal ends
				// exactly at the next corner. Example: with wallSegments[17] at 600, moveSlope is
				// 236 / 208, the loop starts at (240, 568) and phase 0 reaches (448, 332).
				moveStartY = (int)((wallSegments[17] - 64) / 2 + 64);
				
				moveTime = 0;
				movePhase = 3;
			}
		}
		else if (movePhase == 1)
		{
			targetX = (int)(moveStartX + moveOffset);
			targetY = (int)(moveStartY + moveSlope * moveOffset);
			
			if (targetY >= wallSegments[17] - 32)
			{
				moveStartX = 240;
				moveStartY = (int)(wallSegments[17] - 32);
				
				moveTime = 0;
				movePhase = 0;
			}
		}
		else if (movePhase == 2)
		{
			targetX = (int)(moveStartX - moveOffset);
			targetY = (int)(moveStartY + moveSlope * moveOffset);
			
			if (targetX <= 32)
			{
				moveStartX = 32;
				moveStartY = (int)((wallSegments[17] - 64) / 2 + 64);
				
				moveTime = 0;
				movePhase = 1;
			}
		}
		else
		{
			targetX = (int)(moveStartX - moveOffset);
			targetY = (int)(moveStartY - moveSlope * moveOffset);
			
			if (targetY <= 96)
			{
				moveStartX = 240;
				moveStartY = 96;
				
				moveTime = 0;
				movePhase = 2;
			}
		}
		
		// Turns the centre into the sprite's top-left corner.
		targetX -= 32;
		targetY -= 32;
	}
	
	/**
	 * Parses the level's comma-separated integers into wallSegments, four per segment.
	 * Integer.parseInt throws on any token that is not a plain integer, and values after the last
	 * full group of four are stored but not counted as a segment. Levels above 28 also start the
	 * moving target.
	 */
	public void loadLevel(int level)
	{
		String[] levelValues = LevelData.walls[level].split(",");
		
		segmentCount = levelValues.length / 4;
		valueCount = levelValues.length;
		
		for(int i = 0; i < valueCount; ++i)
		{
			wallSegments[i] = Integer.parseInt(levelValues[i]);
		}
		
		if (level > 28)
		{
			moveStartX = 240;
			moveStartY = (int)(wallSegments[17] - 32);
			
			targetX = moveStartX - 32;
			targetY = moveStartY - 32;
			
			moveTime = 0;
			movePhase = 0;
			
			// Spreads each diagonal's vertical travel over 208 px of x, the distance from centre x
			// 240 to the side corners at 32 and 448.
			moveSlope = (((wallSegments[17] - 64) / 2) - 32) / 208;
			
			moveSpeed = 120;
			
			moveEnabled = true;
		}

		highScore = GameProgress.getScore(level);
	}
	
	/**
	 * Turns tilt into aimAngle and aimOffset and restarts the flight from (240, 660) heading up.
	 */
	public void shoot()
	{
		float adjustedTilt = 90 - tilt;
		
		// Example: tilt 30 gives aimAngle 60 and aimOffset 30, a 60 degree heading; tilt -30 gives
		// the same pair with aimRight false, a 120 degree heading.
		if (tilt > 0)
		{
			aimRight = true;
			
			aimAngle = adjustedTilt;
			aimOffset = 90 - adjustedTilt;
		}
		else
		{
			aimRight = false;
			
			aimOffset = adjustedTilt - 90;
			aimAngle = 90 - aimOffset;
		}
		
		shotTime = 0;
		shotLength = 0;
		
		aimDirection = 3;
		
		shooterX = 240;
		shooterY = 660;
		
		targetDone = false;
		
		if (GameProgress.soundEnabled)
		{
			Sounds.shoot.play(1.0f);
		}
		
		shooting = true;
	}
	
	/**
	 * Nothing runs once levelOver is set. Each other part runs only while its own flag is set, so
	 * the fade and hit frames advance while the ball is still flying.
	 */
	public void update(float delta)
	{
		if (levelOver)
		{
			return;
		}
		
		if (shooting)
		{
			updateShot(delta);
		}
		
		if (hitTarget && targetDone == false)
		{
			advanceFrame(delta);
		}
		
		if (swaying)
		{
			updateSway(delta);
		}
		
		if (fading)
		{
			updateFade(delta);
		}
		
		if (moveEnabled)
		{
			updateMovement(delta);
		}
	}
	
	/**
	 * Saves only when the score beats the stored one; newHighScore marks the beating of an earlier
	 * nonzero score, not a first clear. Stars are score / 33333.3 rounded: 40000 gives 1, 60000
	 * gives 2 and 100000 gives 3.
	 */
	public void checkScore()
	{
		newHighScore = false;
		
		if (score > highScore)
		{
			if (highScore != 0)
			{
				newHighScore = true;
			}
			
			highScore = score;
			
			int stars = Math.round(score / 33333.3f);
			
			GameProgress.saveResult(levelIndex, stars, score);
		}
	}
	
	/**
	 * Counts displayedScore up at 50000 per second, capped at score, from a stateTime that
	 * updateStarAnimation reset. Star n sounds near (n - 0.5) * 33333.3, so counting to 100000
	 * takes 2 s. On reaching the score it plays the finish sound if the score is nonzero and
	 * clears scoreRunning.
	 */
	public void updateStars(float delta)
	{
		stateTime += delta;
		
		displayedScore = (int)(stateTime * 50000);
		
		if (displayedScore > score)
		{
			displayedScore = score;
		}
		
		starCount = Math.round(displayedScore / 33333.3f);
		
		if (starCount == starsAwarded)
		{
			++starsAwarded;
			
			if (GameProgress.soundEnabled)
			{
				Sounds.star.play(1.0f);
			}
		}
		
		if (displayedScore >= score)
		{
			displayedScore = score;
			
			if (GameProgress.soundEnabled)
			{
				if (score != 0)
				{
					Sounds.complete.play();
				}
			}
			
			scoreRunning = false;
			
			return;
		}
	}
	
	/**
	 * Each star bounces down by up to 64 px and fades over a 0.65 s half sine. A star adds 20000
	 * once its offset passes 32. A later window pays any bonus a skipped frame missed, so each star
	 * pays only once.
	 */
	public void updateStarAnimation(float delta)
	{
		stateTime += delta;
		
		// Stars 0, 1 and 2 each get a 0.65 s window, shown only if enough shots are left; an
		// offset passes 32 once the sine exceeds 0.5, about 0.108 s into the window.
		if (stateTime <= 0.65f && shotsLeft > 0)
		{
			starOffsets[0] = (int)(64 * Math.sin((stateTime / 0.65f) * Math.PI));
			starAlphas[0] = (int)(255 * Math.sin((stateTime / 0.65f) * Math.PI));
			
			if (starOffsets[0] > 32 && starStage == 0)
			{
				score += 20000;
				
				starStage = 1;
			}
			
			return;
		}
		
		if (stateTime <= 1.3f && shotsLeft > 1)
		{
			starOffsets[1] = (int)(64 * Math.sin(((stateTime - 0.65f) / 0.65f) * Math.PI));
			starAlphas[1] = (int)(255 * Math.sin(((stateTime - 0.65f) / 0.65f) * Math.PI));

			starOffsets[0] = 0;
			starAlphas[0] = 0;
			
			if (starStage == 0)
			{
				score += 20000;
				
				starStage = 1;
			}
			
			if (starOffsets[1] > 32 && starStage == 1)
			{
				score += 20000;
				
				starStage = 2;
			}
			
			return;
		}
		
		if (stateTime <= 1.9499999f && shotsLeft > 2)
		{
			starOffsets[2] = (int)(64 * Math.sin(((stateTime - 1.3f) / 0.65f) * Math.PI));
			starAlphas[2] = (int)(255 * Math.sin(((stateTime - 1.3f) / 0.65f) * Math.PI));
			
			starOffsets[1] = 0;
			starOffsets[0] = 0;
			
			starAlphas[1] = 0;
			starAlphas[0] = 0;
			
			if (starStage == 0)
			{
				score += 20000;
				
				starStage = 1;
			}
			else if (starStage == 1)
			{
				score += 20000;
				
				starStage = 2;
			}
			
			if (starOffsets[2] > 32 && starStage == 2)
			{
				score += 20000;
				
				starStage = 3;
			}
			
			return;
		}
		
		// With shotsLeft 4, the animation holds until 2.925 s, then restarts stateTime for the
		// score count-up.
		float targetTime = (shotsLeft + 0.5f) * 0.65f;
		
		if (stateTime > targetTime)
		{
			stateTime = 0;
			
			scoreRunning = true;
			
			return;
		}
		
		// Between the last star window and targetTime all stars stay hidden.
		starOffsets[2] = 0;
		starOffsets[1] = 0;
		starOffsets[0] = 0;
		
		starAlphas[2] = 0;
		starAlphas[1] = 0;
		starAlphas[0] = 0;
	}
}
