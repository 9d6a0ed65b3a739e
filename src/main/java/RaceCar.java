/*
 * Simulates and draws the player's car. advance() applies throttle and brake, moves the car, keeps
 * it inside the current segment's walls, pushes nearby opponents aside and recounts rank. It then
 * moves checkpoint past each segment start the car has crossed, which drives lap counting and lap
 * times. turnLeft and turnRight rotate the heading by a number of angle steps that grows with
 * speed, and refuse while the car is pressed against that side's wall. setupTrack must run before
 * advance, because it sets the start position and builds sideVectors. draw renders the cockpit,
 * the animated tyres and wheel, then the HUD.
 */
import javax.microedition.lcdui.Graphics;

public final class RaceCar
{
  RaceController game;
  long steer = 0L;
  /**
   * Signed lateral distance of the car from the current segment's start, measured along the
   * segment's side vector; updatePhysics and correctPosition write it, and advance reads it to
   * compute steer.
   */
  long offset;
  FixedPoint position;
  FixedPoint heading;
  FixedPoint tangent;
  /**
   * Heading angle in the units taken by RaceController.cosDegrees and sinDegrees; every change
   * must be followed by updateHeading so heading and tangent match it.
   */
  int angleIndex;
  /**
   * Index of the next segment whose start the car has not yet passed; the segment the car is in is
   * checkpoint - 1, wrapped to the last segment when checkpoint is 0.
   */
  int checkpoint;
  long speed;
  long maxSpeed;
  /**
   * Wall scraping only reduces speed while speed is above this value.
   */
  long gripLimit;
  /**
   * Bound on heading.dot(side); turning further toward a side is refused once the heading is past
   * it.
   */
  long laneLimit = FixedMath.parse("0.4");
  /**
   * One plus the number of racers counted as ahead of the car by updatePhysics.
   */
  int rank;
  boolean accelerating = false;
  boolean braking = false;
  String playerName = "Player";
  int racePoints;
  /**
   * Four corner points joined into three edges; setupTrack overwrites the y of points 1 and 2 and
   * derives a unit normal and line constant per edge into sideVectors and sideDistances.
   */
  final long[][] wallPoints = { { FixedMath.fromInt(-28L), FixedMath.fromInt(212L) }, { FixedMath.fromInt(-24L), FixedMath.fromInt(139L) }, { FixedMath.fromInt(199L), FixedMath.fromInt(114L) }, { FixedMath.fromInt(208L), FixedMath.fromInt(204L) } };

  FixedPoint[] sideVectors;

  long[] sideDistances = new long[3];
  static final long edgeMargin = FixedMath.parse("0.33");
  static final long innerMargin = FixedMath.parse("0.15");
  static final long recoverOffset = FixedMath.parse("0.3");
  static final long carSpacing = FixedMath.parse("3.6");
  static final long passGap = FixedMath.parse("4.6");
  static final long angleEpsilon = FixedMath.parse("0.2");
  static final long minMaxSpeed = FixedMath.parse("1.8");
  FixedPoint tempVector = new FixedPoint();
  /**
   * Set to 1 when the last wall check turned the car off that wall; while set, turning further
   * toward that wall returns 0.
   */
  int rightContact;
  int leftContact;
  /**
   * 0 when the last physics step found the car already beyond the wall line on that side, not just
   * inside the margin; 1 otherwise.
   */
  int rightFlag;
  int leftFlag;
  long dragFactor = FixedMath.parse("0.5");
  /**
   * Above this speed, turning also shifts the car sideways, adds extra angle steps and bleeds a
   * little speed.
   */
  final long boostThreshold = FixedMath.parse("0.8");
  long boostAmount;
  long boostScale = FixedMath.parse("1.0");
  long boostDecay = FixedMath.parse("0.001");
  int flashTimer = 0;
  int lapCount = 0;
  /**
   * Starts at Integer.MAX_VALUE so the first timed lap always becomes the best lap.
   */
  long bestLapTime = Integer.MAX_VALUE;
  long lastLapTime = 0L;

  boolean finished = false;
  long totalTime = 0L;
  /**
   * 1 between the crossing into segment 1 and the crossing into segment 2 once a lap has been
   * counted, so rank already treats the car as a lap further before lapCount increments.
   */
  int finishLap = 0;
  static final long timeScale = FixedMath.fromInt(10L);
  static final long trackHalfWidth = FixedMath.fromInt(5L);
  static final long driftFactor = FixedMath.parse("0.5");
  int wheelFrame = 1;
  int tyreFrame = 0;
  /**
   * These static strings are shared by all instances: each constructor overwrites speedSuffix and
   * lapLabel, and drawHud reuses textBuffer and text every frame.
   */
  static String speedSuffix;
  static String lapLabel;
  static StringBuffer textBuffer = new StringBuffer(16);

  static String text;

  // Rebuilds the heading vector from the angle index and derives the tangent from it
  private void updateHeading()
  {
    heading.x = RaceController.cosDegrees(angleIndex);
    heading.y = RaceController.sinDegrees(angleIndex);
    // tangent stays perpendicular to heading; the wall checks compare it with the segment's
    // forward vector to judge whether the car still faces into the wall.
    heading.toPerpendicular(tangent);
  }

  public RaceCar(RaceController game)
  {
    this.game = game;

    speedSuffix = " " + game.canvas.menuRenderer.translate("mph");
    lapLabel = game.canvas.menuRenderer.translate("圈数") + " ";

    angleIndex = 0;
    heading = new FixedPoint();
    position = new FixedPoint();
    tangent = new FixedPoint();

    steer = 0L;
    speed = 0L;

    maxSpeed = FixedMath.parse("2.18");

    gripLimit = FixedMath.parse("0.5");
  }

  public final void setupTrack(Segment segment, int angle)
  {
    // Points 1 and 2 are set 65 and 90 pixels above the bottom of the screen before the edge
    // normals are computed from them.
    wallPoints[1][1] = FixedMath.fromInt(game.screenHeight - 65);
    wallPoints[2][1] = FixedMath.fromInt(game.screenHeight - 90);
    position.set(segment.start);
    // The car starts half of halfWidth toward the negative side; for example, halfWidth 5 places
    // it 2.5 units along -side from the segment start.
    position.setOffset(segment.side, -(segment.halfWidth >> 1));
    angleIndex = angle;
    updateHeading();
    sideVectors = new FixedPoint[3];
    for (int i = 0; i < 3; i++)
    {
      sideVectors[i] = new FixedPoint();
      // Edge i runs from point i to point i+1, and (dy, -dx) is perpendicular to it; after
      // normalizing, the dot product with point i gives that edge's line constant.
      sideVectors[i].set(wallPoints[(i + 1)][1] - wallPoints[i][1], -(wallPoints[(i + 1)][0] - wallPoints[i][0]));
      sideVectors[i].normalize();
      sideDistances[i] = (FixedMath.multiply(sideVectors[i].x, wallPoints[i][0]) + FixedMath.multiply(sideVectors[i].y, wallPoints[i][1]));
    }
  }

  /**
   * Accelerating clears braking, so when both are set only acceleration applies; the speed change
   * takes effect in the move made by updatePhysics.
   */
  private void updateSpeed()
  {
    if (accelerating)
    {
      speed += FixedMath.parse("0.06");
      if (speed > maxSpeed)
        speed = maxSpeed;
      braking = false;
    }

    if (braking)
    {
      speed -= FixedMath.parse("0.091");
      if (speed < 0L)
        speed = 0L;
    }
    updatePhysics();
  }

  /**
   * Speed is clamped before maxSpeed is floored, so speed can end below the floor: maxSpeed 1.85
   * with drag 0.1 and speed 2.0 gives speed 1.75 and maxSpeed 1.8.
   */
  final void decayMaxSpeed()
  {
    maxSpeed -= this.game.canvas.difficultyDrag;

    if (speed > maxSpeed)
    {
      speed = maxSpeed;
    }
    if (maxSpeed < minMaxSpeed)
      maxSpeed = minMaxSpeed;
  }

  /**
   * Second wall check, run after advance has updated checkpoint; it scrapes harder (0.15) and,
   * whenever it turns the car off a wall, calls decayMaxSpeed and plays a hit sound.
   */
  private void correctPosition()
  {
    rightContact = 0;
    leftContact = 0;
    int i;
    if ((i = checkpoint - 1) < 0)
    {
      i += game.track.segments.length;
    }
    Segment localSegment = game.track.segments[i];
    tempVector.setOffset(this.position, localSegment.start);
    offset = tempVector.dot(localSegment.side);
    // The car is out of bounds within edgeMargin of +halfWidth or within innerMargin of
    // -halfWidth; halfWidth 5 leaves the range -4.85 to 4.67.
    if ((offset > localSegment.halfWidth - edgeMargin) || (offset < -localSegment.halfWidth + innerMargin))
    {
      if (speed > gripLimit)
        speed -= FixedMath.parse("0.15");
      if (speed < 0L)
      {
        speed = 0L;
      }
      if (offset < -localSegment.halfWidth + innerMargin)
      {
        // Moving by -(halfWidth + offset - innerMargin) puts the offset exactly at -halfWidth +
        // innerMargin.
        position.setOffset(localSegment.side, -(localSegment.halfWidth + offset - innerMargin));
        // A heading already pointing away from this wall moves normally; a heading into it slides
        // along forward and is turned one step away while tangent still exceeds angleEpsilon.
        if (localSegment.side.dot(heading) >= 0L)
        {
          position.setOffset(heading, speed);
        }
        else
        {
          if (localSegment.forward.dot(tangent) > angleEpsilon)
          {
            angleIndex -= 1;
            updateHeading();
            if (0 == leftContact)
              decayMaxSpeed();
            if (game.soundOn) {
              game.sound.playHitA();
            }
            leftContact = 1;
          }
          else
          {
            leftContact = 0;
          }

          position.setOffset(localSegment.forward, speed);
        }
      }
      else
      {
        // Moving by halfWidth - offset - recoverOffset puts the offset exactly at halfWidth - 0.3.
        position.setOffset(localSegment.side, localSegment.halfWidth - offset - recoverOffset);
        if (localSegment.side.dot(heading) < 0L)
        {
          return;
        }
        if (localSegment.forward.dot(tangent) < angleEpsilon)
        {
          angleIndex += 1;
          updateHeading();
          if (0 == rightContact) {
            decayMaxSpeed();
          }
          if (game.soundOn) {
            game.sound.playHitB();
          }
          rightContact = 1;
        }
        else
        {
          rightContact = 0;
        }
      }
    }
  }

  /**
   * tempVector is taken before the move, so offset and the distance used below describe the
   * position at the start of this step, not after it.
   */
  private void updatePhysics()
  {
    rightContact = 0;
    leftContact = 0;
    rightFlag = 1;
    leftFlag = 1;
    int i;
    if ((i = checkpoint - 1) < 0)
    {
      i += game.track.segments.length;
    }
    Segment localSegment = game.track.segments[i];
    tempVector.setOffset(this.position, localSegment.start);
    offset = tempVector.dot(localSegment.side);
    if ((offset > localSegment.halfWidth - edgeMargin) || (offset < -localSegment.halfWidth + innerMargin))
    {
      if (speed > gripLimit)
        speed -= FixedMath.parse("0.10");
      if (speed < 0L)
      {
        speed = 0L;
      }
      if (offset < -localSegment.halfWidth + innerMargin)
      {
        this.position.setOffset(localSegment.side, -(localSegment.halfWidth + offset - innerMargin));
        if (localSegment.side.dot(heading) < 0L)
        {
          if (localSegment.forward.dot(tangent) > angleEpsilon)
          {
            angleIndex -= 1;
            updateHeading();
            leftContact = 1;
            if (offset < -localSegment.halfWidth)
              leftFlag = 0;
            else
              leftFlag = 1;
          }
          else
          {
            leftContact = 0;
          }
          this.position.setOffset(localSegment.forward, speed);
        }
        else
        {
          this.position.setOffset(heading, speed);
        }
      }
      else
      {
        this.position.setOffset(localSegment.side, localSegment.halfWidth - offset - recoverOffset);
        if (localSegment.side.dot(heading) > 0L)
        {
          if (localSegment.forward.dot(tangent) < angleEpsilon)
          {
            angleIndex += 1;
            updateHeading();
            rightContact = 1;
            if (offset > localSegment.halfWidth)
              rightFlag = 0;
            else
              rightFlag = 1;
          }
          else
          {
            rightContact = 0;
          }
          this.position.setOffset(localSegment.forward, speed);
        }
        else
        {
          this.position.setOffset(heading, speed);
        }
      }
    }
    else
    {
      this.position.setOffset(heading, speed);
    }
    long distance = tempVector.dot(localSegment.forward);
    if ((!game.trialFinished) && (!finished))
    {
      rank = 1;
    }
    // Checks nine entries of track.racers; rank is later shown out of 10.
    for (int j = 0; j < 9; j++)
    {
      Racer racer;
      // Push an opponent sideways when it sits right behind the car in the same segment
      if (((racer = game.track.racers[j]).segmentIndex == i) && (racer.roadObject.sideOffset < offset + carSpacing) && (racer.roadObject.sideOffset > offset - carSpacing) && (racer.roadObject.distance < distance + passGap) && (racer.roadObject.distance > distance - passGap) && (racer.roadObject.distance + (passGap >> 1) < distance))
      {
        // The opponent is placed carSpacing beyond the car on its own side; if that leaves it too
        // near the edge it is mirrored. For example, offset 0 gives 3.6, which exceeds 5 - 3.6 =
        // 1.4, so it ends at -3.6.
        if (racer.roadObject.sideOffset > offset)
        {
          racer.roadObject.sideOffset = (offset + carSpacing);
          if (racer.roadObject.sideOffset > trackHalfWidth - carSpacing)
            racer.roadObject.sideOffset = (-racer.roadObject.sideOffset);
        }
        else
        {
          racer.roadObject.sideOffset = (offset - carSpacing);
          if (racer.roadObject.sideOffset < -trackHalfWidth + carSpacing)
            racer.roadObject.sideOffset = (-racer.roadObject.sideOffset);
        }
      }
      // Rank counts the opponents ahead: more laps, or the same laps and a later segment or
      // further along the same one. It is recounted only while neither game.trialFinished nor
      // finished is set.
      if ((!game.trialFinished) && (!finished) && (!racer.finished) && ((racer.laps + racer.lapBonus > lapCount + finishLap) || ((racer.laps + racer.lapBonus == lapCount + finishLap) && ((racer.segmentIndex > i) || ((racer.segmentIndex == i) && (racer.roadObject.distance > distance))))))
      {
        rank += 1;
      }
    }
  }

  /**
   * Returns the number of angle steps turned; 0 means the turn was refused because of left-wall
   * contact or a heading already past -laneLimit.
   */
  public final int turnLeft()
  {
    if (1 == leftContact)
    {
      return 0;
    }
    int j;
    if ((j = checkpoint - 1) < 0)
    {
      j += game.track.segments.length;
    }
    Segment localSegment;
    if (heading.dot((localSegment = game.track.segments[j]).side) < -laneLimit)
      return 0;
    // Steps are toInt(3 * speed / maxSpeed) plus one while moving: a stopped car gets 0 and cannot
    // turn, and full speed gives 4.
    int i = (int)FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(3L), FixedMath.divide(speed, maxSpeed)));
    if (speed > 0L)
      i++;
    // Excess speed above 0.8 shifts the car by excess * difficultySteer, adds toInt(excess *
    // boostScale) steps and removes excess * boostDecay; for example, speed 2.0 loses 0.0012.
    if (speed > boostThreshold)
    {
      boostAmount = FixedMath.multiply(speed - boostThreshold, game.canvas.difficultySteer);
      position.setOffset(localSegment.side, boostAmount);
      i += (int)FixedMath.toInt(FixedMath.multiply(speed - boostThreshold, boostScale));
      speed -= FixedMath.multiply(speed - boostThreshold, boostDecay);
    }

    angleIndex += i;
    updateHeading();
    return i;
  }

  /**
   * This mirrors turnLeft with the signs of the side shift and the turn reversed.
   */
  public final int turnRight()
  {
    if (1 == rightContact)
    {
      return 0;
    }
    int j;
    if ((j = checkpoint - 1) < 0)
    {
      j += game.track.segments.length;
    }
    Segment localSegment;
    if (heading.dot((localSegment = game.track.segments[j]).side) > laneLimit)
      return 0;
    int i = (int)FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(3L), FixedMath.divide(speed, maxSpeed)));
    if (speed > 0L)
      i++;
    if (speed > boostThreshold)
    {
      boostAmount = FixedMath.multiply(speed - boostThreshold, game.canvas.difficultySteer);
      position.setOffset(localSegment.side, -boostAmount);
      i += (int)FixedMath.toInt(FixedMath.multiply(speed - boostThreshold, boostScale));
      speed -= FixedMath.multiply(speed - boostThreshold, boostDecay);
    }

    angleIndex -= i;
    updateHeading();
    return i;
  }

  /**
   * Milliseconds into the current lap, with accumulated pause time removed.
   */
  private long elapsedTime()
  {
    return System.currentTimeMillis() - game.lapStartTime - game.pauseTime;
  }

  public final void advance()
  {
    updateSpeed();
    // steer = -0.5 + (cameraHeight - horizonLine) * (5 - offset) / 10, using the offset found
    // before this step's move.
    steer = (-driftFactor + FixedMath.divide(FixedMath.multiply(RaceScene.cameraHeight - RaceScene.horizonLine, trackHalfWidth - offset), timeScale));

    FixedPoint toStart = new FixedPoint();
    // Step through every segment start the car has already passed
    while (true)
    {
      Segment localSegment = game.track.segments[checkpoint];
      toStart.setOffset(position, localSegment.start);
      // The loop stops at the first segment whose start is still ahead along its forward vector; a
      // car exactly on the start counts as not having passed it.
      if (toStart.dot(localSegment.forward) <= 0L)
        break;
      checkpoint += 1;
      if (checkpoint >= game.track.segments.length)
        checkpoint -= game.track.segments.length;
      finishLap = ((lapCount > 0) && (checkpoint == 1) ? 1 : 0);
      // Entering segment 2 counts a lap; the first crossing only sets lapCount to 1, and lap times
      // are recorded from the second crossing on.
      if (checkpoint == 2)
      {
        lapCount += 1;
        if (1 < lapCount)
        {
          if (bestLapTime > elapsedTime())
            bestLapTime = elapsedTime();
          totalTime += elapsedTime();
          // lapCount above LAP_COUNT means three timed laps are done. track.timeNow is written only while
          // it is still negative, so only the first finisher's total is kept.
          if (lapCount > RaceController.LAP_COUNT)
          {
            if (game.track.timeNow < 0L)
              game.track.timeNow = totalTime;
            if (game.raceMode == 20)
              game.trialFinished = true;
            else if (game.raceMode == 30)
              finished = true;
          }
          lastLapTime = elapsedTime();
          // drawHud shows the lap box while flashTimer is 0 or more and decrements it each draw,
          // so 50 gives 51 frames.
          flashTimer = 50;
          // Restarting the lap clock and clearing pause time makes elapsedTime measure the new lap
          // from zero.
          game.lapStartTime = System.currentTimeMillis();
          game.pauseTime = 0L;
        }
      }
    }

    if (checkpoint >= game.track.segments.length)
    {
      checkpoint -= game.track.segments.length;
    }
    // Runs with the updated checkpoint, so the wall check uses the segment the car has just
    // entered.
    correctPosition();
  }

  public final void draw(Graphics paramGraphics)
  {
    if (speed > 0L)
    {
      // While the car moves, tyreFrame toggles between 0 and 1 every frame.
      tyreFrame += 1;
      if (tyreFrame > 1)
        tyreFrame = 0;
    }
    paramGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    // Anchor 36 is BOTTOM|LEFT, placing the cockpit against the bottom-left corner; anchor 20,
    // used below, is TOP|LEFT.
    paramGraphics.drawImage(game.cockpitImage, 0, game.screenHeight, 36);
    // The clip is one 56-pixel-high frame, and the image is shifted up by tyreFrame * 56 to show
    // that frame of a vertical strip.
    paramGraphics.setClip(16, 139, 143, 56);
    paramGraphics.drawImage(game.tyresImage, 16, 139 - tyreFrame * 56, 20);
    paramGraphics.setClip(34, 173, 122, 61);
    // wheelFrame selects a 61-pixel-high frame of the wheel strip in the same way as the tyres.
    paramGraphics.drawImage(game.wheelImage, 34, 173 - wheelFrame * 61, 20);
    paramGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    drawHud(paramGraphics);
  }

  private void drawHud(Graphics paramGraphics)
  {
    // The shown speed is speed times 100 as an integer, so a maxSpeed of 2.18 displays as 218.
    int shownSpeed = (int)FixedMath.toInt(FixedMath.multiply(speed, FixedMath.fromInt(100L)));

    paramGraphics.setFont(game.titleFont);
    // Each HUD line is drawn in black, then in red one pixel higher, producing a drop shadow.
    paramGraphics.setColor(0, 0, 0);
    textBuffer.setLength(0);
    textBuffer.append(shownSpeed).append(speedSuffix);
    text = textBuffer.toString();
    paramGraphics.drawString(text, 5, 2, 20);
    paramGraphics.setColor(255, 0, 0);
    paramGraphics.drawString(text, 5, 1, 20);

    textBuffer.setLength(0);
    textBuffer.append(lapLabel);
    paramGraphics.setColor(0, 0, 0);
    // Shows 1 before the first crossing and caps the count at LAP_COUNT, because lapCount goes
    // above it once the race ends.
    if (lapCount == 0)
      textBuffer.append("1/").append(RaceController.LAP_COUNT);
    else if (lapCount >= RaceController.LAP_COUNT)
      textBuffer.append(RaceController.LAP_COUNT).append("/").append(RaceController.LAP_COUNT);
    else
      textBuffer.append(lapCount).append("/").append(RaceController.LAP_COUNT);
    text = textBuffer.toString();
    paramGraphics.drawString(text, 5, 18, 20);
    paramGraphics.setColor(255, 0, 0);
    paramGraphics.drawString(text, 5, 17, 20);

    textBuffer.setLength(0);
    textBuffer.append(rank).append("/").append(10);
    paramGraphics.setColor(0, 0, 0);
    text = textBuffer.toString();
    // Anchor 24 is TOP|RIGHT, so the rank text ends at x 170.
    paramGraphics.drawString(text, 170, 2, 24);
    paramGraphics.setColor(255, 0, 0);
    paramGraphics.drawString(text, 170, 1, 24);

    // Race time, the finished laps' total plus the running lap, appears only once game.countdown
    // is 2 or less.
    if (this.game.countdown <= 2)
    {
      long lapTime = System.currentTimeMillis() - this.game.lapStartTime - this.game.pauseTime;
      paramGraphics.setFont(this.game.smallFont);
      paramGraphics.setColor(0, 0, 0);
      paramGraphics.drawString(RaceController.formatTime(this.totalTime + lapTime), 8, 35, 20);
    }
    if ((flashTimer >= 0) && (lapCount > 1))
    {
      drawLapInfo(paramGraphics);
      flashTimer -= 1;
    }
    text = null;
  }

  /**
   * Draws best (green, "B") and last (yellow, "L") lap times inside a black rounded box.
   */
  private void drawLapInfo(Graphics paramGraphics)
  {
    paramGraphics.setFont(this.game.smallFont);
    paramGraphics.setColor(0, 0, 0);
    paramGraphics.fillRoundRect(100, 120, 68, 39, 8, 8);
    paramGraphics.setColor(90, 202, 53);
    textBuffer.setLength(0);
    textBuffer.append("B ");
    textBuffer.append(RaceController.formatTime(bestLapTime));
    paramGraphics.drawString(textBuffer.toString(), 102, 121, 20);
    paramGraphics.setColor(255, 255, 0);
    textBuffer.setLength(0);
    textBuffer.append("L ");
    textBuffer.append(RaceController.formatTime(lastLapTime));
    paramGraphics.drawString(textBuffer.toString(), 102, 140, 20);
  }
}
