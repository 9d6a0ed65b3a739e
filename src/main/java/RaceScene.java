/*
 * Renders a pseudo-3D race view and keeps the race standings and the saved score table. The
 * constructor builds nine opponents plus a second set of nine Racer objects used only for ranking.
 * Each frame, updateMovement turns key flags into steering, horizon scrolling and movement.
 * drawSky, drawHorizon and drawRoad then paint the view. drawRoad projects road segments into
 * screen space and draws them with drawRoadSegment and drawSegmentObjects, which also test and
 * respond to collisions. The projection, clipping and stripe steps pass data through static
 * scratch fields, so roadCorners must be filled before computeEdges or any clip helper runs. The
 * constructor does not set segments, mapImage, mapScaleX, mapScaleY or timeNow, although drawRoad
 * and sortByTime read them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pseudo-3D perspective race renderer, also keeping the race standings and scores.
 */
public final class RaceScene {

  /** outer controller providing shared resources and input state */
  RaceController game;
  /** the local player's vehicle and simulation state */
  RaceCar car;
  /** the opposing vehicles */
  Racer[] racers;
  /** race standings, sorted by estimated finish time */
  Racer[] standings;
  /** track segments used by collision and rendering */
  Segment[] segments;
  /** race tick counter, reset when the scene is created */
  static int raceTick;
  /** set to a random value from 1 to 3 when the scene is created */
  static int difficulty = 3;
  /** horizontal offset of the horizon images */
  static int scrollX = 0;
  /** second scroll offset, updated together with scrollX while steering */
  static int scrollY = 0;
  static int[][] checkpoints = {{14,68},{116,60},{134,51}};
  /** fixed-point projection scale */
  final long scale = FixedMath.fromInt(70);
  /** track map drawn behind the position markers */
  Image mapImage;
  /** horizontal scale for the map's position markers */
  long mapScaleX;
  /** vertical scale for the map's position markers */
  long mapScaleY;
  /**
   * Static, so the totals persist across RaceScene instances; updateStandings adds to them and
   * reorders the array in place, which changes the names the next constructor hands out by index.
   */
  static ScoreEntry[] scoreEntries={new ScoreEntry(0,"dixon"),new ScoreEntry(0,"keana"),new ScoreEntry(0,"wheel"),new ScoreEntry(0,"nice"),new ScoreEntry(0,"mike"),
    new ScoreEntry(0,"daris"),new ScoreEntry(0,"horn"),new ScoreEntry(0,"viera"),new ScoreEntry(0,"hurt")};
  /** opponent car sprites */
  static SpriteSet[] carSprites={new SpriteSet("car_tile"),new SpriteSet("wcar_tile")};
  /** player car sprite */
  static SpriteSet playerSprite;
  /** start marker sprite drawn at the side of the road */
  static SpriteSet startSprite=new SpriteSet("startm_tile");
  /** points awarded by finishing position */
  static int[] pointsByRank={50,40,35,32,30,28,26,24,22,20,19};

  /** base time added to the estimated finish times */
  long timeNow;
  /** scratch vector */
  static FixedPoint bufferA=new FixedPoint();
  /** scratch vector */
  static FixedPoint bufferB=new FixedPoint();
  /** lane x-offsets for moving background guides */
  long[] laneOffsets;// background lane offsets
  /** depth of each animated background lane */
  long[] distances;// lane distances
  /** background projection scale */
  long roadScale;// background scale
  /** distance step used by background lane movement */
  long segmentLength;// lane movement step
  /** number of animated background guides */
  final int laneCount;// lane count
  /** nearest depth before a background guide is recycled */
  final long minDistance;// lane minimum depth
  /** farthest depth assigned to a recycled background guide */
  final long maxDistance;// lane maximum depth
  /** random source for the background guides and the difficulty */
  Random random;

  /**
   * Fills the background-guide tables in fixed point and creates the opponents. It then draws a
   * difficulty from 1 to 3. raceMode is not read here.
   */
  public RaceScene(RaceController race,byte raceMode)
  {
    // Horizontal guide positions, each multiplied by the projection scale of 70, so -5.0 becomes
    // -350.0 in fixed units; drawRoad divides these by depth to place each guide.
    laneOffsets= new long[] {
      FixedMath.multiply( FixedMath.parse("0.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("-5.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("5.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("-15.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("15.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("-8.0"), scale ), 
      FixedMath.multiply( FixedMath.parse("8.0"), scale )
    };
    // Staggered starting depths, so the guides do not all recycle on the same frame; the 0.0 entry
    // is below minDistance (10) and is recycled on the first drawRoad call.
    distances= new long[] {
      FixedMath.parse("10.0"), 
      FixedMath.parse("20.0"), 
      FixedMath.parse("30.0"), 
      FixedMath.parse("25.0"), 
      FixedMath.parse("15.0"), 
      FixedMath.parse("0.0"), 
      FixedMath.parse("8.0")
    };
    // 10 × 70 = 700 in fixed units; divided by a guide's depth, it gives that guide's vertical
    // offset below the screen center.
    roadScale= FixedMath.multiply( FixedMath.parse("10.0"), scale );   
    laneCount= laneOffsets.length;
    minDistance= FixedMath.fromInt(10);
    maxDistance= FixedMath.fromInt(30);
    random= new Random( );
    game=race;                 
    // These statics point Racer at the most recently constructed scene and controller, so every
    // Racer shares them.
    Racer.scene=this;
    Racer.controller=race;
    car=new RaceCar(race);

    // Both arrays have ten slots, but the loop below fills only indices 0 to 8: racers[9] stays
    // null and standings[9] is filled by sortByTime.
    racers=new Racer[10];
    standings=new Racer[10];
    // Opponent i gets sprite set i % 2, so even indices use car_tile and odd ones use wcar_tile.
    // It also takes the name of score entry i in the table's current order.
    for(int i=0;i<9;i++)
    {
      racers[i]=new Racer(
        carSprites[i%carSprites.length],
                          
        scoreEntries[i%scoreEntries.length].name);
      // The standings entries are separate objects with the same sprite and name, not references
      // to racers, so copyRacerState must copy the live values across before ranking.
      standings[i]=new Racer(
        carSprites[i%carSprites.length],
                          
        scoreEntries[i%scoreEntries.length].name);
    }
    raceTick=0;
    // Shifting right by one first keeps the value away from Integer.MIN_VALUE, whose Math.abs
    // stays negative, so the result is always 1, 2 or 3. For example, nextInt -7 gives -4, then 4,
    // then 4 % 3 = 1, and finally 2.
    difficulty=Math.abs(random.nextInt()>>1)%3+1;
  }
  /**
   * Awards points by finishing place to the player and to each standings row. It expects standings
   * to be ordered already, since row i simply receives pointsByRank[i].
   */
  public final void setScore()
  {
    try{
      // rank 1 gives 50 points and rank 10 gives 20. A rank outside 1 to 11 throws here, before
      // anything is added, and the catch only prints it.
      car.racePoints=pointsByRank[car.rank-1];
      game.score+=car.racePoints;
      for(int i=0;i<standings.length;i++)
      {
        // This also overwrites the player's row, which sortByTime placed at rank-1; the value it
        // gets is the same pointsByRank[rank-1] that was just given to the player. updateStandings
        // later reads these points.
        standings[i].points=pointsByRank[i];
        standings[i].score+=standings[i].points;
        
      }
    }catch(Exception e){System.out.println("error in setScore = "+e);}
  }
  /**
   * Adds each standing's points to the score entry with the same name; only the first matching
   * standing counts. Entries are then re-sorted, and leaderboardRow is derived from them.
   */
  public final void updateStandings(){
    try{
      //add the race points to the total of each named entry
      for(int i=0;i<scoreEntries.length;i++)
      {
        for(int k=0;k<standings.length;k++)
        {
          if(scoreEntries[i].name.equals(standings[k].name))
          {
            scoreEntries[i].points+=standings[k].points;
            break;
          }
        }
      }
      //sort
      for(int i=0;i<scoreEntries.length-1;i++)
      {
        for(int k=i;k<scoreEntries.length;k++)
        {
          if(scoreEntries[i].points<scoreEntries[k].points)
          {
            ScoreEntry buffer=scoreEntries[i];
            scoreEntries[i]=scoreEntries[k];
            scoreEntries[k]=buffer;
          }
        }
      }
      //update the player's row
      for(int i=0;i<scoreEntries.length;i++)
      {
        // Entries are in descending order, so i is the count of entries with a higher total. With
        // totals 120, 90, 60 and score 100, leaderboardRow becomes 1. If the score is below every
        // total, leaderboardRow is unchanged.
        if(game.score >=scoreEntries[i].points)
        {
          game.leaderboardRow=i;
          break;
        }
      }

    }catch(Exception error){System.out.println("set Total Scores = "+error);
    }
  }

  /**
   * Updates racer ordering based on estimated finish times.
   */
  public final void sortByTime(){
    System.out.println("getTimeWiseSorting()");
    long lapLength=0;
    long restOfLap=0;
    Racer racer;
    // Only the nine opponent rows are timed here. Slot 9 is rebuilt for the player below, and rows
    // that are past LAP_COUNT and not finished keep their previous finishTime.
    for(int k=0;k<9;k++)
    {
      racer=standings[k];
      if(racer.laps<=RaceController.LAP_COUNT||racer.finished)
      {
        // The full lap length is recomputed for every racer; it does not depend on the racer, so
        // each pass gives the same sum.
        lapLength=0;
        // One lap is the sum of all segment lengths.
        for(int i=0;i<segments.length;i++)
        {
          lapLength+=segments[i].length;
        }
        restOfLap=0;
        // The remaining part of the lap counts from the racer's current segment, including that
        // whole segment. The racer's distance within the segment is then added as well.
        for(int i=racer.segmentIndex;i<segments.length;i++)
        {
          restOfLap+=segments[i].length;
        }
        long distanceLeft=restOfLap+FixedMath.multiply( FixedMath.fromInt (RaceController.LAP_COUNT-racer.laps),lapLength);
        distanceLeft+=racer.roadObject.distance;
        // Remaining time = (rest of lap + remaining laps × lap + distance) / speed × 85. For
        // example, lap 10, rest 4, LAP_COUNT 3, laps 2 and speed 2 give (4 + 10) / 2 × 85 = 595.
        // speed must not be zero.
        long timeLeft=FixedMath.multiply( FixedMath.fromInt (85),FixedMath.divide(distanceLeft,racer.speed));
        int finishTime= (int)FixedMath.toInt(timeLeft);
        // A finished racer gets the largest int as its time, which sorts it after every racer
        // whose time comes from the distance estimate.
        if(racer.finished)
        {
          finishTime=  Integer.MAX_VALUE;
        }
        
        racer.finishTime=timeNow+finishTime;

      }
    }        
        
//player car sort
    standings[9]=new Racer(playerSprite,car.playerName);
    standings[9].finishTime=Long.MAX_VALUE;
        
    try{
      //update and sort
      for(int k=0;k<standings.length-1;k++)
      {
        for(int i=k+1;i<standings.length;i++)
        {
          if(standings[k].finishTime>standings[i].finishTime)
          {
            Racer buffer=standings[k];
            standings[k]=standings[i];
            standings[i]=buffer;
          }
        }
      }
    }catch(Exception error){System.out.println("error in getTimeWiseSorting() = "+error);}
    //insert the player at the player's rank
    Racer buffer=standings[9];
    // Shifts rows rank-1 to 8 down by one slot, which overwrites slot 9 (the placeholder, saved in
    // buffer) and frees the player's slot. With rank 3, rows 2 to 8 move to slots 3 to 9. The rank
    // must be between 1 and 10.
    for(int i=standings.length-1;i>car.rank-1;i--)
    {
      standings[i]=standings[i-1];
    }
    //the correct ranking position
    standings[car.rank-1]=buffer;
    // The placeholder's fields are replaced with the player's own values, so the player's row
    // shows the player's name, total time, laps and race points.
    standings[car.rank-1].name=car.playerName;
    standings[car.rank-1].finishTime=car.totalTime;
    standings[car.rank-1].laps=car.lapCount;
    standings[car.rank-1].points=car.racePoints;
        
    for(int i=car.rank;i<standings.length;i++)
    {
      if(standings[i].finishTime<car.totalTime)//racers behind the player finish no earlier than the player
      {
        // The row's finishTime becomes exactly car.totalTime, so rows placed behind the player
        // never show an earlier time than the player.
        standings[i].finishTime+=car.totalTime-standings[i].finishTime;
      }
    }
    // Scans from the top down, so the clamp cascades. For example, with LAP_COUNT 3 and laps
    // [2,3,3] the rows become [2,2,2]: a row cannot show more laps than an unfinished row above
    // it.
    for(int i=1;i<standings.length;i++)
    {
      if((standings[i-1].laps<RaceController.LAP_COUNT)&&(standings[i].laps>standings[i-1].laps))
      {
        standings[i].laps=standings[i-1].laps;
      }
    }
  }




  /**
   * Reads the controller's key flags once per frame. It steers the car, scrolls the horizon,
   * updates the wheel frame (0 left, 1 center, 2 right), then advances the player car and the nine
   * opponents.
   */
  public final void updateMovement( )
  {
    //steering wheel frame returns to the center when not turning
    if(!game.leftPressed&&!game.rightPressed)
    {
      // Moves the wheel one frame toward the center frame 1 per call, so a frame of 2 or 0 returns
      // to 1 in a single call.
      if(car.wheelFrame>1)
      {
        car.wheelFrame--;
      }
      if(car.wheelFrame<1)
      {
        car.wheelFrame++;
      }
    }

    if(game.leftPressed)
    {
      // turnLeft is called even when leftFlag is 0; in that case only the scroll amount is zeroed.
      int turn=car.turnLeft();
      if(0==car.leftFlag)
      {
        turn=0;
      }
      car.wheelFrame--;
      if(car.wheelFrame<0)
      {
        car.wheelFrame=0;
      }
          
      // Once scrollX + screenWidth passes 172, scrollX jumps back to -176, the spacing between the
      // horizon copies in drawHorizon; otherwise it moves by twice the turn. With screenWidth 176,
      // any scrollX above -4 triggers the jump.
      scrollX = (scrollX+game.screenWidth > 172)?-176:scrollX+(turn<<1) ;
          
      // Same wrap rule as scrollX, with a limit of 120 and a jump to -128.
      scrollY = (scrollY+game.screenWidth >120)?-128: scrollY+(turn<<1);
          
    }else if(game.rightPressed)
    {
      // Held as a long here and cast back to int when the scroll offsets are updated.
      long turn=car.turnRight();
      if(0==car.rightFlag)
      {
        turn=0;
      }
          
      car.wheelFrame++;
      if(car.wheelFrame>2)
      {
        car.wheelFrame=2;
      }
      // Turning right scrolls the other way; below -172 the offset resets to 0, which matches the
      // left-turn wrap in reverse.
      scrollX = (scrollX<-172)?0:(int)(scrollX-(turn<<1));
      scrollY = (scrollY<-120)?0:(int)(scrollY-(turn<<1));
          
    }
    // The flags are copied before advance so the car moves using this frame's keys.
    car.accelerating = game.upPressed;
    car.braking = game.downPressed;
    car.advance( );

    // Opponents are updated after the player, and only the nine filled slots, since racers[9] is
    // null.
    for( int r=0; r< 9;r++ )
    {
      racers[r].update();
    }

  }


  /**
   * Draws the moving background guides, three road quads far to near, the objects of five
   * segments, the player car, and finally the track map with a marker for every racer.
   */
  public final void drawRoad( Graphics graphics )
  {
    for( int l=0; l< laneCount; l++ )
    {
      //speed scale
      segmentLength
        = 0 > car.speed-FixedMath.fromInt(2)
        ? FixedMath.multiply( car.speed, FixedMath.fromInt(2) )
        : FixedMath.multiply( car.speed, FixedMath.fromInt(5) );
      //move the guide towards the camera
      distances[l]-=car.speed<<2;
      if( distances[l]< minDistance )
      {
        //recycle the guide far away
        distances[l]= maxDistance+100-(minDistance-distances[l]);
        // (nextInt >> 2) % 35 keeps the sign of nextInt, so new guides land between -34 and 34
        // scale units on either side.
        laneOffsets[l]
          = FixedMath.multiply( 
          FixedMath.fromInt( (random.nextInt()>>2)%35 ),scale);            
      }
      //draw guide
      graphics.setColor(0x555555);
      // Guides at depth epsilon or nearer are skipped, which keeps the divisions below away from
      // zero and negative depths.
      if( distances[l] > epsilon )
      {
        screenX 
          = (centerX) 
          + (int) FixedMath.toInt( FixedMath.divide( laneOffsets[l], distances[l] ) );
        screenY 
          = (centerY) 
          + (int) FixedMath.toInt( FixedMath.divide( roadScale, distances[l] ) );
        // The line's second end uses the larger depth distance + segmentLength, so it projects
        // closer to the screen center.
        lastX
          = (centerX) 
          + (int) FixedMath.toInt( FixedMath.divide( laneOffsets[l], distances[l]+segmentLength ) );
        lastY
          = (centerY)
          + (int) FixedMath.toInt( FixedMath.divide( roadScale, distances[l]+segmentLength ) );
        graphics.drawLine( screenX, screenY, lastX, lastY );
      }
    }
    int farIndex,closeIndex;
    //draw far-to-near
    farIndex=car.checkpoint+3-1;
    if(farIndex>=segments.length)
    {
      farIndex-=segments.length;
    }
    if(farIndex<0)
    {
      farIndex=segments.length+farIndex;
    }
          
    closeIndex=farIndex-1;
    if(closeIndex>=segments.length)
    {
      closeIndex-=segments.length;
    }
    if(closeIndex<0)
    {
      closeIndex=segments.length+closeIndex;
    }
    // Resets the last stripe point: lastY 0 tells drawRoadSegment's stripe loop that there is no
    // previous point. Because it is not reset between the three calls, stripes continue from one
    // segment into the next.
    edgeX=lastY=edgeHalfWidth=edgeY=0;
    for(int d=0;d<3;d++)
    {
      // draw a ground-plane segment
      drawRoadSegment( graphics, segments[farIndex], segments[closeIndex], bufferA, bufferB, farIndex % 2 );
            
      farIndex--;
      if(farIndex>=segments.length)
      {
        farIndex-=segments.length;
      }
      if(farIndex<0)
      {
        farIndex=segments.length+farIndex;
      }
      closeIndex--;
      if(closeIndex>=segments.length)
      {
        closeIndex-=segments.length;
      }
      if(closeIndex<0)
      {
        closeIndex=segments.length+closeIndex;
      }
    }
          
          
          
//draw segment objects--------------------------------
    closeIndex=car.checkpoint+3;
    if(closeIndex>=segments.length)
    {
      closeIndex-=segments.length;
    }
    if(closeIndex<0)
    {
      closeIndex=segments.length+closeIndex;
    }
    for(int d=-2;d<3;d++)
    {
      // draw objects in the segment
      Segment seg=segments[closeIndex];
      // Segment 1 carries the start marker, drawn before that segment's objects so they appear in
      // front of it.
      if(1==closeIndex)
      {
        drawSideMarker(graphics,seg,bufferA,bufferB);
      }
      drawSegmentObjects( graphics, seg, bufferB);
            
      closeIndex--;
      if(closeIndex>=segments.length)
      {
        closeIndex-=segments.length;
      }
      if(closeIndex<0)
      {
        closeIndex=segments.length+closeIndex;
      }
    }
    try{
      // The car is drawn after the road and objects so it covers them; a failure here is printed
      // and the map is still drawn.
      car.draw( graphics );
    }catch(Exception e1){System.out.println("draw car "+e1);}
    graphics.clipRect( 0,
      0,
      game.screenWidth,
      game.screenHeight );
    // setClip replaces the clip rectangle, so after this the whole screen is drawable again
    // whatever clipRect did before.
    graphics.setClip( 0,
      0,
      game.screenWidth,
      game.screenHeight );
          
    graphics.drawImage(this.mapImage,90,22,  Graphics.LEFT | Graphics.TOP);
    //racer position markers
    for( int r=0; r<9;r++ )
    {
      Racer racer=racers[r];
      // Each racer's world position is rebuilt from its segment start, its side offset and its
      // forward distance, in the shared scratch vector bufferA.
      Segment seg=segments[racer.segmentIndex];
      bufferA.set( seg.start );
      bufferA.setOffset( seg.side, racer.roadObject.sideOffset );
      bufferA.setOffset( seg.forward, racer.roadObject.distance );
      
      int markerX,markerY;
      // The x axis is mirrored: (maxX - minX) - (x - minX) equals maxX - x. For example, with minX
      // 0, maxX 100 and x 30, this gives 70 × mapScaleX. Then 85 and 18 pixels are added to place
      // the marker on the map.
      markerX=(int)FixedMath.toInt(
        FixedMath.multiply(mapScaleX,(
        Segment.maxX-Segment.minX)
        -(bufferA.x-Segment.minX)));
      markerY=(int)FixedMath.toInt(
        FixedMath.multiply(mapScaleY,bufferA.y-Segment.minY));
      markerX+=85;
      markerY+=18;
      // Limits drawing to a 10 by 8 window, so only part of bulletImage shows as the marker.
      graphics.setClip(markerX,markerY,10,8);
      graphics.clipRect( markerX,
        markerY,
        10,
        8);
      // The image is drawn 10 pixels further left than for the player inside the same 10×8 clip.
      // So a different 10-pixel column of bulletImage shows for opponents.
      graphics.drawImage(this.game.bulletImage
        , markerX-game.bulletImage.getWidth()/2 - 10 
        , markerY 
        
        , Graphics.LEFT | Graphics.TOP);
    }
    //player position marker
    int markerX,markerY;
    // Same mapping as the opponents' markers, but using the player's world position directly.
    markerX=(int)FixedMath.toInt(
      FixedMath.multiply(mapScaleX,(
      Segment.maxX-Segment.minX)
      -(car.position.x-Segment.minX)));
    markerY=(int)FixedMath.toInt(
      FixedMath.multiply(mapScaleY,car.position.y-Segment.minY));
    markerX+=85;
    markerY+=18;
    graphics.setClip(markerX,markerY,10,8);
    graphics.clipRect( markerX,
      markerY,
      10,
      8);
    graphics.drawImage(this.game.bulletImage
      , markerX-game.bulletImage.getWidth()/2 
      , markerY 
      
      , Graphics.LEFT | Graphics.TOP);
    // Restores the full-screen clip that the marker windows narrowed.
    graphics.setClip( 0,
      0,
      game.screenWidth,
      game.screenHeight );
          
  }
  /**
   * Projects the two ends of a segment's start line, at -halfWidth and +halfWidth, into camera
   * space. There x is the dot product with car.tangent and depth is the dot product with
   * car.heading. If both lie in front, it draws a white line between them and the start sprite,
   * then returns true.
   */
  private boolean drawSideMarker( Graphics graphics, Segment segment, FixedPoint near, FixedPoint far )
  {
    leftNear.set( segment.start );
    rightNear.set( segment.start );
    leftNear.setOffset( segment.side, -( segment.halfWidth ) );
    rightNear.setOffset( segment.side, segment.halfWidth );
    leftProjected.setOffset( leftNear, car.position );
    near.x = car.tangent.dot( leftProjected );
    near.y = car.heading.dot( leftProjected );
    rightProjected.setOffset( rightNear, car.position );
    far.x = car.tangent.dot( rightProjected );
    far.y = car.heading.dot( rightProjected );
    // Both ends must have positive depth; otherwise the divisions below could flip sign or divide
    // by zero, and nothing is drawn.
    if( ( 0 < near.y ) && ( 0 < far.y ) )
    {
      // Perspective divide with a negated depth. The result is mirrored again by screenWidth - x
      // when drawn, matching the road quads.
      far.x 
        = FixedMath.divide(
        FixedMath.multiply( far.x, scale ), -far.y );
      near.x 
        = FixedMath.divide(
        FixedMath.multiply( near.x, scale ), -near.y );
              
      graphics.setColor(255, 255, 255);
      int topX, top, bottomX, bottom;
                    
      topX = centerX + (int) FixedMath.toInt( near.x );
      // The near end is lifted by cameraHeight and the far end by horizonLine (zero), both minus
      // car.steer. For example, with steer 0, scale 70 and depth 10, the top sits 2.4 × 70 / 10 =
      // 16.8, so 16 pixels below centerY.
      top = centerY + (int) FixedMath.toInt(
        FixedMath.divide(
        FixedMath.multiply( cameraHeight-car.steer, scale ), near.y ) );
      bottomX = centerX + (int) FixedMath.toInt( far.x );
      bottom = centerY + (int) FixedMath.toInt(
        FixedMath.divide(
        FixedMath.multiply( horizonLine-car.steer, scale ), far.y ) );
                    
      graphics.setClip( 0,
        0,
        game.screenWidth,
        game.screenHeight );
      graphics.drawLine( game.screenWidth-topX-10,
        top,
        game.screenWidth-bottomX,
        bottom );
      // The sprite is placed 15 pixels left of the mirrored line end and scaled by the near depth.
      startSprite.drawBottomCentered( graphics,game.screenWidth-topX-15
        , top
        
        , near.y );                             
      return true;
    }
    return false;
  }

        
  /**
   * Depth-sorts a segment's objects, projects each to the screen, checks it against the collision
   * planes in game.track.car, and draws it. The segment must have at least 20 object slots.
   */
  private void drawSegmentObjects( Graphics graphics, Segment segment, FixedPoint near )
  {
    // Centers are set here as well, because the static scratch fields may hold values from another
    // call.
    centerX = game.screenWidth >> 1;
    centerY = game.screenHeight >> 1;
    visibleCount = 0;
    //collect visible objects sorted from farthest to nearest
    for( int i = 0; i < 20; i++ )
    {
      RoadObject object = segment.objects[ i ];
      if( null != object )
      {
        near.set( segment.start );
        near.setOffset( segment.side, object.sideOffset );
        near.setOffset( segment.forward, object.distance );
        near.setOffset( near, car.position );
        segmentPoint.x = car.tangent.dot( near );
        segmentPoint.y = car.heading.dot( near );
        // Objects at depth epsilon or nearer are dropped before sorting, so the perspective divide
        // below never meets a zero or negative depth.
        if( epsilon < segmentPoint.y )
        {
          // Insertion keeps the lists in descending depth. It finds the first entry not deeper
          // than the new one and shifts the rest back. For example, depths [30,10] plus 20 give
          // insert 1 and [30,20,10]. At most 20 entries fit, one per slot.
          int insert = 0;
          while(
            (insert < visibleCount)
              &&(visibleDepth[ insert ] > segmentPoint.y)
          ) insert++;
          for( int j = visibleCount-1; insert <= j; j-- )
          {
            visibleX[ j+1 ] = visibleX[ j ];
            visibleDepth[ j+1 ] = visibleDepth[ j ];
            visibleIndex[ j+1 ] = visibleIndex[ j ];
          }
          visibleX[ insert ] = segmentPoint.x;
          visibleDepth[ insert ] = segmentPoint.y;
          visibleIndex[ insert ] = i;
          visibleCount++;
        }
      }
    }
    //draw visible objects farthest to nearest
    FixedPoint far=new FixedPoint();
    for( int i = 0; i < visibleCount; i++ )
    {
      RoadObject object = segment.objects[ visibleIndex[ i ] ];
      segmentPoint.x = visibleX[ i ];
      segmentPoint.y = visibleDepth[ i ];
      segmentPoint.x
        = FixedMath.divide( FixedMath.multiply( segmentPoint.x, scale ), -segmentPoint.y );
      screenX = centerX + (int) FixedMath.toInt( segmentPoint.x );
      // Object height is interpolated by its sideOffset. It is 0 at sideOffset = halfWidth and
      // cameraHeight - horizonLine at sideOffset = halfWidth - width. For example, halfWidth 5,
      // width 10 and sideOffset 0 give 2.4 * 0.5 = 1.2.
      object.depth 
        = FixedMath.multiply( cameraHeight-horizonLine, 
        FixedMath.divide( segment.halfWidth-object.sideOffset, segment.width ) );
      screenY
        = centerY
        + (int) FixedMath.toInt(
        FixedMath.divide(
        FixedMath.multiply( 
        (object.depth 
        + horizonLine 
        - car.steer), scale ), segmentPoint.y ) );
      // Mirrored like the road: 15 pixels in from screenWidth - screenX. The collision planes
      // below are compared in this same screen space.
      far.set(
        FixedMath.fromInt(
        (game.screenWidth-screenX)
        -15), 
        FixedMath.fromInt(screenY) );
      if( object.solid )
      {
        // Solid objects only hit inside half of sideDistances[1], and only when depthToFrame gives
        // frame 0 for their depth.
        long maxLimit
          = game.track.car.sideDistances[1] / 2;
        if(
          (far.dot( game.track.car.sideVectors[1] ) < maxLimit)
          && (0 == SpriteSet.depthToFrame( segmentPoint.y ))
          && (far.dot( game.track.car.sideVectors[0] ) < game.track.car.sideDistances[0])
          && (far.dot( game.track.car.sideVectors[2] ) < game.track.car.sideDistances[2])
        )
        {
          // On a hit, the object keeps its x from the previous frame, stored in object.point. Its
          // y is moved onto the plane sideVectors[1]·p = sideDistances[1], by solving
          // (sideDistances[1] - v.x·x) / v.y.
          far.x = object.point.x;
          far.y
            = FixedMath.divide( game.track.car.sideDistances[1]
            - FixedMath.multiply( game.track.car.sideVectors[1].x, far.x ), game.track.car.sideVectors[1].y );
          // Each hit frame multiplies speed by dragFactor. Only solid objects also raise speed
          // back up to at least gripLimit.
          game.track.car.speed
            = FixedMath.multiply( game.track.car.speed, game.track.car.dragFactor );
          if( game.track.car.speed < game.track.car.gripLimit )
          {
            game.track.car.speed = game.track.car.gripLimit;
          }
          if( game.soundOn )
          {
            game.sound.playHitA();
          }
          // decayMaxSpeed runs on every hit, solid or not, and only after the speed change.
          game.track.car.decayMaxSpeed();
          //push the object away after the hit
          object.sideOffset-=FixedMath.parse("0.35");
        }
      }else
      {
        // Non-solid objects use the full sideDistances[1] and any depth frame, so they register
        // hits over a wider area than solid ones.
        if(
          (far.dot( game.track.car.sideVectors[1] ) < game.track.car.sideDistances[1])
          && (far.dot( game.track.car.sideVectors[0] ) < game.track.car.sideDistances[0])
          && (far.dot( game.track.car.sideVectors[2] ) < game.track.car.sideDistances[2])
        )
        {
          far.x = object.point.x;
          far.y
            = FixedMath.divide( game.track.car.sideDistances[1]
            - FixedMath.multiply( game.track.car.sideVectors[1].x, far.x ), game.track.car.sideVectors[1].y );
          game.track.car.speed
            = FixedMath.multiply( game.track.car.speed, game.track.car.dragFactor );
          if( game.soundOn )
          {
            game.sound.playHitA();
          }
          game.track.car.decayMaxSpeed();
        }              
      }                        
      // The drawn position is saved; the next frame's hit response reads its x.
      object.point.set( far );
      object.sprite.drawCentered( graphics, (int) FixedMath.toInt( far.x ), (int) FixedMath.toInt( far.y ), segmentPoint.y );
    }
  }


  /**
   * Scrolls the sky 2 pixels per call and wraps after 175. Two copies 176 pixels apart cover the
   * width; for example, offset 100 draws them at 100 and -76.
   */
  public final void drawSky( Graphics graphics )
  {
    backgroundOffset+=2;
    if(backgroundOffset>175)
    {
      backgroundOffset=0;
    }
    graphics.drawImage(game.skyImage,  backgroundOffset,0 
      
      , Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(game.skyImage,  backgroundOffset-176,0 
      
      , Graphics.LEFT | Graphics.TOP);
  }
  /**
   * Draws three horizon copies 176 pixels apart, shifted by scrollX, with their bottoms on the
   * screen's middle line. It then fills the lower half with gray as a base for the road. The gray
   * is 120,120,120, the same as the 0xFF787878 fills.
   */
  public final void drawHorizon(Graphics graphics)
  {
    //horizon images scrolled by scrollX
    graphics.drawImage(
                                  game.horizonImage
                                  ,-176+scrollX,game.screenHeight>>1

                                      , Graphics.BOTTOM | Graphics.LEFT);
    graphics.drawImage(
                                  game.horizonImage
                                  ,scrollX,game.screenHeight>>1 

                                      , Graphics.BOTTOM | Graphics.LEFT);
    graphics.drawImage(
                                  game.horizonImage
                                  ,176+scrollX,game.screenHeight>>1 

                                      , Graphics.BOTTOM | Graphics.LEFT);
    graphics.setColor(120,120,120);
    graphics.fillRect( 0,
      game.screenHeight>>1,
      game.screenWidth,
      game.screenHeight>>1
    );

    // Resets the clip to the full screen for the drawing that follows.
    graphics.setClip( 0,
      0,
      game.screenWidth,
      game.screenHeight );
  }
  /**
   * Projects the +halfWidth edge points of segment and segmentB into a quad, clips it against the
   * screen and fills it. It fills the area between its last edge and the middle line in gray, then
   * walks the -halfWidth edge in 11 steps to draw alternating roadside stripe bands.
   */
  private void drawRoadSegment( Graphics graphics
    , Segment segment, Segment segmentB, FixedPoint near, FixedPoint far, int parity )
  {
    centerX = game.screenWidth >> 1;
    centerY = game.screenHeight >> 1;
    leftNear.set( segment.start );
    rightNear.set( segmentB.start );
    leftNear.setOffset( segment.side, segment.halfWidth );
    rightNear.setOffset( segmentB.side, segmentB.halfWidth );
    leftProjected.setOffset( leftNear, car.position );
    near.x = car.tangent.dot( leftProjected );
    near.y = car.heading.dot( leftProjected );
    rightProjected.setOffset( rightNear, car.position );
    far.x = car.tangent.dot( rightProjected );
    far.y = car.heading.dot( rightProjected );
    long maxHalfWidth;
    // When segmentB's point is behind the near plane but segment's is not, that point is moved
    // along segmentB.forward until its depth equals epsilon. If both points are behind, nothing is
    // drawn.
    if( far.y < epsilon )
    {
      if( near.y < epsilon ) return;
      //far end is behind the camera: move it onto the near plane
      clampedDepth
        = FixedMath.divide( epsilon-far.y, segmentB.forward.dot( car.heading ) );
      edgeX
        = centerX
        - (int) FixedMath.toInt(
        FixedMath.divide(
        FixedMath.multiply( far.x + FixedMath.multiply( clampedDepth, segmentB.forward.dot( car.tangent ) ), scale ), epsilon ) );
      edgeY
        = centerY
        + (int) FixedMath.toInt(
        FixedMath.divide( FixedMath.multiply( horizonLine-car.steer, scale ), epsilon ) );
      maxHalfWidth = clipWidth;
      // Width shrinks with depth: clipWidth / depth. For example, depth 10 gives 100 / 10 = 10
      // pixels, while depth epsilon gives 10000.
      edgeHalfWidth
        = (int) FixedMath.toInt(
        FixedMath.divide( maxHalfWidth, epsilon  ) );
    }else
    {
      edgeX
        = centerX
        - (int) FixedMath.toInt(
        FixedMath.divide( FixedMath.multiply( far.x, scale ), far.y ) );
      edgeY
        = centerY
        + (int) FixedMath.toInt(
        FixedMath.divide( FixedMath.multiply( horizonLine-car.steer, scale ), far.y ) );
      maxHalfWidth = clipWidth;
      edgeHalfWidth
        = (int) FixedMath.toInt(
        FixedMath.divide( maxHalfWidth, far.y ) );                
    }
    screenX
      = centerX
      - (int) FixedMath.toInt(
      FixedMath.divide( FixedMath.multiply( near.x, scale ), near.y ) );
    screenY
      = centerY
      + (int) FixedMath.toInt(
      FixedMath.divide( FixedMath.multiply( horizonLine-car.steer, scale ), near.y ) );
    maxHalfWidth = clipWidth;
    scanHalf
      = (int) FixedMath.toInt(
      FixedMath.divide( maxHalfWidth, near.y  ) );
    // Corners 3 to 2 run along the projected edge, and corners 0 to 1 run along the same edge
    // raised by clipWidth/depth at each end. Both arrays start equal; the clip helpers rewrite
    // only clipCorners.
    cornerCount=0;
//convert to screen coordinate
    clipCorners[0][0] = roadCorners[0][0] = FixedMath.fromInt( screenX );
    clipCorners[0][1] = roadCorners[0][1] = FixedMath.fromInt( screenY-scanHalf );
    clipCorners[1][0] = roadCorners[1][0] = FixedMath.fromInt( edgeX );
    clipCorners[1][1] = roadCorners[1][1] = FixedMath.fromInt( edgeY-edgeHalfWidth );
    clipCorners[2][0] = roadCorners[2][0] = FixedMath.fromInt( edgeX );
    clipCorners[2][1] = roadCorners[2][1] = FixedMath.fromInt( edgeY );
    clipCorners[3][0] = roadCorners[3][0] = FixedMath.fromInt( screenX );
    clipCorners[3][1] = roadCorners[3][1] = FixedMath.fromInt( screenY );
    final int color
      = ( 0 == parity )
      ? 0xFFDADADA
      : 0xFFA00000;
    //clip the road quad against the screen
    if( edgeX < 0 )
    {
      if( screenX >= 0 ) 
      {
        if( screenX >= game.screenWidth ) 
        {
          clipBothBorders( );
          
        }else
        {
          clipTopEdge(0);
        }
      }else
      {
        cornerCount=0;
      }
    }else if( edgeX >= game.screenWidth )
    {
      if( screenX < game.screenWidth )
      {
        if( screenX < 0 )
        {
          clipBothBorders( );
        }else
        {
          clipTopEdge( FixedMath.fromInt( game.screenWidth ) );
        }
      }else
      {
        cornerCount=0;
      }
    }else
    {
      if( screenX >= game.screenWidth ) 
      {
        clipBottomEdge(FixedMath.fromInt(game.screenWidth));
      }else
      { 
        cornerCount=4;
      }
    }
//convert from fixed point to mirrored screen pixel coordinates
    int[] corners = new int[ cornerCount ];
    int[] edgeYValues = new int[ cornerCount ];
    for( int i = 0; i < cornerCount; i++ )
    {
      corners[ i ]
        = game.screenWidth - (int) FixedMath.toInt( clipCorners[ i ][ 0 ] );
      edgeYValues[ i ]
        = (int) FixedMath.toInt( clipCorners[ i ][ 1 ] );
    }
        
    graphics.clipRect( 0,
      0,
      game.screenWidth,
      game.screenHeight );
    graphics.setClip( 0,
      0,
      game.screenWidth,
      game.screenHeight );
    // The gray fill runs from the last two clipped corners straight down to the screen's middle
    // line. It is drawn before the road polygon so the road covers any overlap.
    if( cornerCount > 2 )
    {
      //fill from the last edge down to the horizon
      int[] horizonCorners = new int[ 4 ];
      int[] horizon = new int[ 4 ];
      horizonCorners[ 0 ] = corners[ cornerCount-1 ];
      horizon[ 0 ] = edgeYValues[ cornerCount-1 ];
      horizonCorners[ 1 ] = corners[ cornerCount-2 ];
      horizon[ 1 ] = edgeYValues[ cornerCount-2 ];
      horizonCorners[ 2 ] = horizonCorners[ 1 ];
      horizon[ 2 ] = game.screenHeight>>1;
      horizonCorners[ 3 ] = horizonCorners[ 0 ];
      horizon[ 3 ] = game.screenHeight>>1;
      fillPolygon( graphics,
        horizonCorners,
        horizon,
        4,
        0xFF787878 );
    }
    // With cornerCount below 3, fillPolygon draws nothing, so a fully off-screen quad leaves no
    // trace.
    fillPolygon( graphics,
      corners,edgeYValues,cornerCount,color );    
    stripeIndex = 0;
    // Second pass over the -halfWidth edge of both segments, giving the roadside edge the stripes
    // follow.
    leftNear.set( segment.start );
    rightNear.set( segmentB.start );
    leftNear.setOffset( segment.side, -segment.halfWidth );
    rightNear.setOffset( segmentB.side, -segmentB.halfWidth );
    leftProjected.setOffset( leftNear, car.position );
    near.x = car.tangent.dot( leftProjected );
    near.y = car.heading.dot( leftProjected );
    rightProjected.setOffset( rightNear, car.position );
    far.x = car.tangent.dot( rightProjected );
    far.y = car.heading.dot( rightProjected );
    //roadside stripes along the other edge
    stripeIndex = 0;
    boolean clipped=false;
    // Samples the edge at k/10 of the way from near to far. The last sample takes far exactly, so
    // rounding in the division cannot leave a gap at the segment joint.
    for( int k = 0; k <= 10; k++ )
    {
      long stepX = near.x - far.x;
      long stepY = near.y - far.y;
      if( k == 10 )
      {
        segmentPoint.x = far.x;
        segmentPoint.y = far.y;
      }else
      {
        segmentPoint.x = near.x - FixedMath.divide( FixedMath.multiply( stepX, FixedMath.fromInt( k ) ), FixedMath.fromInt( 10 ) );
        segmentPoint.y = near.y - FixedMath.divide( FixedMath.multiply( stepY, FixedMath.fromInt( k ) ), FixedMath.fromInt( 10 ) );
      }
      //the edge passes behind the camera: intersect it with the near plane
      if ((segmentPoint.y <=0)&&(!clipped))
      {
        // At k = 0 this extrapolates one step before near, so the crossing can still be found for
        // the first sample.
        probe.x = near.x - FixedMath.divide( FixedMath.multiply( stepX, FixedMath.fromInt( k-1 ) ), FixedMath.fromInt( 10 ) );
        probe.y = near.y - FixedMath.divide( FixedMath.multiply( stepY, FixedMath.fromInt( k-1 ) ), FixedMath.fromInt( 10 ) );
        long dx = probe.x - segmentPoint.x;
        long dy = probe.y - segmentPoint.y;
        // A zero difference would make one of the two slopes divide by zero, so it is replaced by
        // 1000 raw units first.
        if(0==dx)
        {
          dx=1000;
        }
        if(0==dy)
        {
          dy=1000;
        }
              
        slope=FixedMath.divide(dy ,dx);
        inverseSlope=FixedMath.divide(dx ,dy);
        intercept=probe.y-FixedMath.multiply(slope,probe.x);
        // With y = slope·x + intercept, the x at depth epsilon is (epsilon - intercept) / slope,
        // computed as inverseSlope × (epsilon - intercept).
        segmentPoint.x=FixedMath.multiply(inverseSlope,(epsilon-intercept) );
        segmentPoint.y=epsilon;
        clipped=true;
      }
      if (segmentPoint.y >0)
      {
        segmentPoint.x
          = FixedMath.divide( FixedMath.multiply( segmentPoint.x, scale ), -segmentPoint.y );
        screenX
          = (centerX) + (int)FixedMath.toInt( segmentPoint.x );
        screenY
          = (centerY)
          + (int)FixedMath.toInt(
          FixedMath.divide( FixedMath.multiply( cameraHeight-car.steer, scale ), segmentPoint.y ) );
        int stripeColor;
        if( 0 == ( stripeIndex % 2 ) )                            
        {
          graphics.setColor(125,255,0);
          stripeColor=0xFF7DFF00;
        }else
        {
          graphics.setColor(25,155,0);
          stripeColor=0xFF199B00;
        }
              
        // lastY 0 marks that there is no previous point yet. The first visible sample only records
        // lastX and lastY.
        if (lastY != 0)
        {
          // A band needs screenY to grow. continue also skips the lastX/lastY update below, so the
          // next sample is compared with the same earlier point.
          if((screenY-lastY)<=0)
          {
            continue;
          }
          graphics.setClip( 0,
            0,
            game.screenWidth,
            game.screenHeight );
          // Horizontal band from the left border to 5 pixels short of the mirrored edge x,
          // covering the rows between the previous sample and this one.
          graphics.fillRect(0, lastY,game.screenWidth-screenX-5, (screenY-lastY));
          if(!((screenX<0)&&(lastX<0)))
          {
            // When the edge moves more than 5 pixels right and more than 5 down, a triangle fills
            // the slanted gap next to the band in the stripe color.
            if ((screenY-lastY)>5&&(screenX -lastX)>5&&lastX<game.screenWidth)
            {
              corners = new int[ 3 ];
              edgeYValues = new int[ 3 ];
              //clip the stripe at the right or bottom screen border
              if ((screenX+5)>=game.screenWidth||(screenY)>=game.screenHeight)
              {
                long runX=FixedMath.fromInt(screenX-lastX);
                long runY=FixedMath.fromInt(screenY-lastY);
                slope=FixedMath.divide(runY,runX);
                intercept=FixedMath.fromInt(screenY)-FixedMath.multiply(slope,FixedMath.fromInt(screenX));
                long sum=FixedMath.multiply(slope,FixedMath.fromInt(game.screenWidth))+intercept;
                if((sum)>FixedMath.fromInt(game.screenHeight))
                {
                  runX=FixedMath.fromInt(screenX-lastX);
                  runY=FixedMath.fromInt(screenY-lastY);
                  inverseSlope=FixedMath.divide(runX,runY);
                  slope=FixedMath.divide(runY,runX);
                  intercept=FixedMath.fromInt(screenY)-FixedMath.multiply(slope,FixedMath.fromInt(screenX));
                  long left1=FixedMath.fromInt(game.screenHeight);
                  screenX=(int)FixedMath.toInt(FixedMath.multiply(inverseSlope,left1-intercept));
                  screenY =game.screenHeight-1;
                  graphics.fillRect(0, lastY, game.screenWidth-screenX-5, screenY+5-lastY);
                }else
                {
                  // screenWidth - 6 mirrors to screenWidth - (screenWidth - 6) - 5 = 1, which puts
                  // the clamped corner one pixel from the left border.
                  screenX =game.screenWidth-6;
                  screenY =(int)FixedMath.toInt( sum);
                }
                        
              }
              corners[ 0 ]
                = game.screenWidth - screenX - 5;
              edgeYValues[ 0 ] = lastY;
              corners[ 1 ]
                = game.screenWidth - lastX - 5;
              edgeYValues[ 1 ] = lastY;
              corners[ 2 ]
                = game.screenWidth - screenX - 5;
              edgeYValues[ 2 ] = screenY;
              graphics.clipRect( 0,
                0,
                game.screenWidth,
                game.screenHeight );
              graphics.setClip( 0,
                0,
                game.screenWidth,
                game.screenHeight );
              fillPolygon( graphics, corners, edgeYValues, 3, stripeColor );
                          
            }else if ((screenY-lastY)>5&&(screenX -lastX) <-5&&lastX<game.screenWidth)
            {
              corners = new int[ 3 ];
              edgeYValues = new int[ 3 ];
              //clip the stripe at the left or bottom screen border
              if ((screenX+5)<0||(screenY)>=game.screenHeight)
              {
                long runX=FixedMath.fromInt(screenX-lastX);
                long runY=FixedMath.fromInt(screenY-lastY);
                slope=FixedMath.divide(runY,runX);
                intercept=FixedMath.fromInt(screenY)-FixedMath.multiply(slope,FixedMath.fromInt(screenX));
                // slope × 0 + intercept is the line's y at x = 0, the border on this side.
                long sum=FixedMath.multiply(slope,0L)+intercept;
                if((sum)>FixedMath.fromInt(game.screenHeight))
                {
                  runX=FixedMath.fromInt(screenX-lastX);
                  runY=FixedMath.fromInt(screenY-lastY);
                  inverseSlope=FixedMath.divide(runX,runY);
                  slope=FixedMath.divide(runY,runX);
                  intercept=FixedMath.fromInt(screenY)-FixedMath.multiply(slope,FixedMath.fromInt(screenX));
                  long left1=FixedMath.fromInt(game.screenHeight);
                  screenX=(int)FixedMath.toInt(FixedMath.multiply(inverseSlope,left1-intercept));
                  screenY =game.screenHeight-1;
                              
                  graphics.setColor(120,120,120);
                  graphics.fillRect(game.screenWidth-screenX -5, lastY,screenX+5,(game.screenHeight-lastY));
                }else 
                {
                  // screenX 0 mirrors to screenWidth - 5, which places the corner at the right
                  // border.
                  screenX =0;
                  screenY =(int)FixedMath.toInt(sum);
                }

              }
              corners[ 0 ]
                = game.screenWidth - lastX - 5;
              edgeYValues[ 0 ] = lastY;
                        
              corners[ 1 ]
                = game.screenWidth - screenX - 5;
              edgeYValues[ 1 ] = lastY;
                        
              corners[ 2 ]
                = game.screenWidth - screenX - 5;
              edgeYValues[ 2 ] = screenY;
              graphics.clipRect( 0,
                0,
                game.screenWidth,
                game.screenHeight );
              graphics.setClip( 0,
                0,
                game.screenWidth,
                game.screenHeight );
              fillPolygon( graphics, corners, edgeYValues, 3, 0xFF787878 );
                          
            }
          }
          // Counts drawn bands only, so the colors alternate by band rather than by sample.
          stripeIndex++;
        }
        // Stored in static fields, so the next drawRoadSegment call continues the stripe from this
        // point.
        lastY=screenY ;                                 
        lastX=screenX ;
      }
    }
    graphics.setClip( 0,
      0,
      game.screenWidth,
      game.screenHeight );

  }
  /**
   * Fan triangulation from corner 0, which fills convex polygons exactly. A count below 3 draws
   * nothing, and a count of 3 draws one triangle.
   */
  private static void fillPolygon( Graphics g,
    int[] x, int[] y, int count, int color )
  {
    g.setColor( color );
    //triangulate from a fixed apex
    for( int i = 1; i < count-1; i++ )
    {
      g.fillTriangle( x[ 0 ], y[ 0 ], x[ i ], y[ i ], x[ i+1 ], y[ i+1 ] );
    }
  }
          
  /**
   * Refreshes the opponents' copies in standings. points, score and roadObject.sideOffset are not copied.
   */
  final void copyRacerState( )
  {
    // Only the nine opponent rows are copied; standings[9] belongs to the player and is rebuilt by
    // sortByTime.
    for( int i=0;i<9; i++ )
    {
      standings[ i ].speed = racers[ i ].speed;
      standings[ i ].name = racers[ i ].name;
      standings[ i ].segmentIndex = racers[ i ].segmentIndex;
      standings[ i ].progress = racers[ i ].progress;
      standings[ i ].lapTime = racers[ i ].lapTime;
      standings[ i ].finishTime = racers[ i ].finishTime;
      standings[ i ].laps = racers[ i ].laps;
      standings[ i ].lastTime = racers[ i ].lastTime;
      standings[ i ].finished = racers[ i ].finished;
      standings[ i ].roadObject.distance = racers[ i ].roadObject.distance;
    }
  }
  /** road half width before perspective division */
  static final long clipWidth = FixedMath.fromInt( 100 );
  /** nearest positive depth accepted by projected road math */
  static final long epsilon = FixedMath.parse( "0.01" );
  /**
   * Keeps corners 1 and 2 and cuts the quad at x = adjust. The lower edge (3 to 2) is cut at the
   * screen bottom and the upper edge (0 to 1) at the screen top when they leave the screen. It
   * adds the screen corners at x = screenWidth, the only value drawRoadSegment passes. The result
   * has 4 to 6 corners.
   */
  private void clipBottomEdge(   long adjust   )
  {
    computeEdges( adjust );
    // edgeEnd's y at or below the bottom means the lower edge leaves the screen before reaching x
    // = adjust, so it is cut where it meets y = screenHeight.
    if( edgeEnd[ 1 ] >= FixedMath.fromInt( game.screenHeight ) )
    {
      if( edgeStart[ 1 ] < 0L )
      {
        cornerCount = 6;
        deltaX = roadCorners[ 3 ][ 0 ]-roadCorners[ 2 ][ 0 ];                    
        deltaY = roadCorners[ 3 ][ 1 ]-roadCorners[ 2 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        // Line through corners 3 and 2 as y = slope·x + intercept; its x at the bottom row is
        // inverseSlope × (bottom - intercept).
        intercept = roadCorners[ 3 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 3 ][ 0 ] );
        long bottom = FixedMath.fromInt( game.screenHeight );
        edgeEnd[ 0 ]
          = FixedMath.multiply( inverseSlope, bottom - intercept );
        edgeEnd[ 1 ] = bottom;
        deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
        deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        intercept = roadCorners[ 0 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
        edgeStart[ 0 ]
          = FixedMath.multiply( inverseSlope, 0L-intercept );
        edgeStart[ 1 ] = 0L;
        clipCorners[ 2 ][ 0 ] = roadCorners[ 1 ][ 0 ];
        clipCorners[ 2 ][ 1 ] = roadCorners[ 1 ][ 1 ];
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 0 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
        clipCorners[ 0 ][ 1 ] = 0L;
        clipCorners[ 5 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
        clipCorners[ 5 ][ 1 ] = FixedMath.fromInt( game.screenHeight );
        clipCorners[ 4 ][ 0 ] = edgeEnd[ 0 ];
        clipCorners[ 4 ][ 1 ] = edgeEnd[ 1 ];
        clipCorners[ 3 ][ 0 ] = roadCorners[ 2 ][ 0 ];
        clipCorners[ 3 ][ 1 ] = roadCorners[ 2 ][ 1 ];
        return;
      }
      // Five corners: the upper cut, corners 1 and 2, the bottom cut, and the bottom-right screen
      // corner. Slots 2 and 3 are written by the shared tail of the method.
      cornerCount = 5;
      deltaX = roadCorners[ 3 ][ 0 ]-roadCorners[ 2 ][ 0 ];
      deltaY = roadCorners[ 3 ][ 1 ]-roadCorners[ 2 ][ 1 ];
      inverseSlope = FixedMath.divide( deltaX, deltaY );
      slope = FixedMath.divide( deltaY, deltaX );
      intercept = roadCorners[ 3 ][ 1 ]
        - FixedMath.multiply( slope, roadCorners[ 3 ][ 0 ] );
      long bottom = FixedMath.fromInt( game.screenHeight );
      edgeEnd[ 0 ]
        = FixedMath.multiply( inverseSlope, bottom - intercept );
      edgeEnd[ 1 ] = bottom;
      clipCorners[ 1 ][ 0 ] = roadCorners[ 1 ][ 0 ];
      clipCorners[ 1 ][ 1 ] = roadCorners[ 1 ][ 1 ];
      clipCorners[ 0 ][ 0 ] = edgeStart[ 0 ];
      clipCorners[ 0 ][ 1 ] = edgeStart[ 1 ];
      clipCorners[ 4 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
      clipCorners[ 4 ][ 1 ] = FixedMath.fromInt( game.screenHeight );
    }else
    {
      // Only the upper edge leaves the screen, through the top, so it is cut where it meets y = 0,
      // and the top-right screen corner is added.
      if ( edgeStart[ 1 ] < 0L )
      {
        cornerCount=5;
        deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
        deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
        slope=FixedMath.divide(deltaY,deltaX);
        inverseSlope=FixedMath.divide(deltaX ,deltaY);
        intercept=roadCorners[ 0 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
        edgeStart[ 0 ] = FixedMath.multiply( inverseSlope, 0L - intercept );
        edgeStart[ 1 ] = 0L;
        clipCorners[ 2 ][ 0 ] = roadCorners[ 1 ][ 0 ];
        clipCorners[ 2 ][ 1 ] = roadCorners[ 1 ][ 1 ];
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 0 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
        clipCorners[ 0 ][ 1 ] = 0L;
        clipCorners[ 4 ][ 0 ] = edgeEnd[ 0 ];
        clipCorners[ 4 ][ 1 ] = edgeEnd[ 1 ];
        clipCorners[ 3 ][ 0 ] = roadCorners[ 2 ][ 0 ];
        clipCorners[ 3 ][ 1 ] = roadCorners[ 2 ][ 1 ];
        return;
      }
      // Both cuts are on screen, so the result is the quad with corners 0 and 3 replaced by the
      // cuts at x = adjust.
      cornerCount=4;
      clipCorners[ 1 ][ 0 ] = roadCorners[ 1 ][ 0 ];
      clipCorners[ 1 ][ 1 ] = roadCorners[ 1 ][ 1 ];
      clipCorners[ 0 ][ 0 ] = edgeStart[ 0 ];
      clipCorners[ 0 ][ 1 ] = edgeStart[ 1 ];
    }
    clipCorners[ 3 ][ 0 ] = edgeEnd[ 0 ];
    clipCorners[ 3 ][ 1 ] = edgeEnd[ 1 ];
    clipCorners[ 2 ][ 0 ] = roadCorners[ 2 ][ 0 ];
    clipCorners[ 2 ][ 1 ] = roadCorners[ 2 ][ 1 ];
  }
  /**
   * Clips the quad at the vertical line x = adjust, called with 0 or screenWidth, keeping corners
   * 0 and 3. The lower edge is cut at the screen bottom and the upper edge at the screen top,
   * adding the screen corners at x = adjust when needed. The result is 4 to 6 corners.
   */
  private void clipTopEdge(   long adjust   )
  {
    computeEdges( adjust );
    // Same tests as clipBottomEdge, but the kept corners are 0 and 3, and the screen corners added
    // use x = adjust.
    if( edgeEnd[ 1 ] >= FixedMath.fromInt( game.screenHeight ) )
    {
      if( edgeStart[ 1 ] < 0L )
      {
        cornerCount = 6;
        deltaX = roadCorners[ 3 ][ 0 ]-roadCorners[ 2 ][ 0 ];                    
        deltaY = roadCorners[ 3 ][ 1 ]-roadCorners[ 2 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        intercept = roadCorners[ 3 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 3 ][ 0 ] );
        long bottom = FixedMath.fromInt( game.screenHeight );
        edgeEnd[ 0 ]
          = FixedMath.multiply( inverseSlope, bottom - intercept );
        edgeEnd[ 1 ] = bottom;
        deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
        deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        intercept = roadCorners[ 0 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
        edgeStart[ 0 ]
          = FixedMath.multiply( inverseSlope, 0L-intercept );
        edgeStart[ 1 ] = 0L;
        clipCorners[ 0 ][ 0 ] = roadCorners[ 0 ][ 0 ];
        clipCorners[ 0 ][ 1 ] = roadCorners[ 0 ][ 1 ];
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 2 ][ 0 ] = adjust;
        clipCorners[ 2 ][ 1 ] = 0L;
        clipCorners[ 3 ][ 0 ] = adjust;
        clipCorners[ 3 ][ 1 ] = FixedMath.fromInt( game.screenHeight );
        clipCorners[ 4 ][ 0 ] = edgeEnd[ 0 ];
        clipCorners[ 4 ][ 1 ] = edgeEnd[ 1 ];
        clipCorners[ 5 ][ 0 ] = roadCorners[ 3 ][ 0 ];
        clipCorners[ 5 ][ 1 ] = roadCorners[ 3 ][ 1 ];
      }else
      {              
        cornerCount = 5;
        deltaX = roadCorners[ 3 ][ 0 ]-roadCorners[ 2 ][ 0 ];
        deltaY = roadCorners[ 3 ][ 1 ]-roadCorners[ 2 ][ 1 ];
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        slope = FixedMath.divide( deltaY, deltaX );
        intercept = roadCorners[ 3 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 3 ][ 0 ] );
        long bottom = FixedMath.fromInt( game.screenHeight );
        edgeEnd[ 0 ]
          = FixedMath.multiply( inverseSlope, bottom - intercept );
        edgeEnd[ 1 ] = bottom;
        clipCorners[ 0 ][ 0 ] = roadCorners[ 0 ][ 0 ];
        clipCorners[ 0 ][ 1 ] = roadCorners[ 0 ][ 1 ];
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 2 ][ 0 ] = adjust;
        clipCorners[ 2 ][ 1 ] = FixedMath.fromInt( game.screenHeight );
        clipCorners[ 3 ][ 0 ] = edgeEnd[ 0 ];
        clipCorners[ 3 ][ 1 ] = edgeEnd[ 1 ];
        clipCorners[ 4 ][ 0 ] = roadCorners[ 3 ][ 0 ];
        clipCorners[ 4 ][ 1 ] = roadCorners[ 3 ][ 1 ];
      }
    }else if ( edgeStart[ 1 ] < 0L )
    {
      // Only the upper edge crosses the top, so the screen corner (adjust, 0) is inserted between
      // the top cut and the lower cut.
      cornerCount=5;
      deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
      deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
      slope=FixedMath.divide(deltaY,deltaX);
      inverseSlope=FixedMath.divide(deltaX ,deltaY);
      intercept=roadCorners[ 0 ][ 1 ]
        - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
      edgeStart[ 0 ] = FixedMath.multiply( inverseSlope, 0L - intercept );
      edgeStart[ 1 ] = 0L;
      clipCorners[ 0 ][ 0 ] = roadCorners[ 0 ][ 0 ];
      clipCorners[ 0 ][ 1 ] = roadCorners[ 0 ][ 1 ];
      clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
      clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
      clipCorners[ 2 ][ 0 ] = adjust;
      clipCorners[ 2 ][ 1 ] = 0L;
      clipCorners[ 3 ][ 0 ] = edgeEnd[ 0 ];
      clipCorners[ 3 ][ 1 ] = edgeEnd[ 1 ];
      clipCorners[ 4 ][ 0 ] = roadCorners[ 3 ][ 0 ];
      clipCorners[ 4 ][ 1 ] = roadCorners[ 3 ][ 1 ];
    }else
    {
      // No edge leaves the screen vertically, so the cuts at x = adjust simply replace corners 1
      // and 2.
      cornerCount=4;
      clipCorners[ 0 ][ 0 ] = roadCorners[ 0 ][ 0 ];
      clipCorners[ 0 ][ 1 ] = roadCorners[ 0 ][ 1 ];
      clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
      clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
      clipCorners[ 2 ][ 0 ] = edgeEnd[ 0 ];
      clipCorners[ 2 ][ 1 ] = edgeEnd[ 1 ];
      clipCorners[ 3 ][ 0 ] = roadCorners[ 3 ][ 0 ];
      clipCorners[ 3 ][ 1 ] = roadCorners[ 3 ][ 1 ];
    }
  }
  /**
   * For a quad that spans both side borders, it cuts both edges at x = 0 and x = screenWidth. If
   * an upper cut lies above the screen top, that cut is replaced by the top-border corner or the
   * upper edge's crossing of y = 0. The lower cuts are kept as computed, giving 4 or 5 corners.
   */
  private void clipBothBorders( )
  {
    //road edges at the left and right screen borders
    computeEdges( 0L );
    // clipEdges rows 0 and 1 hold the upper and lower cuts at x = 0; rows 2 and 3 hold those at x
    // = screenWidth, filled by the second computeEdges call below.
    clipEdges[ 0 ][ 0 ] = edgeStart[ 0 ];
    clipEdges[ 0 ][ 1 ] = edgeStart[ 1 ];
    clipEdges[ 1 ][ 0 ] = edgeEnd[ 0 ];
    clipEdges[ 1 ][ 1 ] = edgeEnd[ 1 ];
    computeEdges( FixedMath.fromInt( game.screenWidth ) );
    clipEdges[ 2 ][ 0 ] = edgeStart[ 0 ];
    clipEdges[ 2 ][ 1 ] = edgeStart[ 1 ];
    clipEdges[ 3 ][ 0 ] = edgeEnd[ 0 ];
    clipEdges[ 3 ][ 1 ] = edgeEnd[ 1 ];
    // A negative y means the upper edge is above the screen top at that border.
    if (clipEdges[0][1]<0L)
    {
      if(clipEdges[2][1]>=0L)
      {
        cornerCount=5;
        deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
        deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        intercept = roadCorners[ 0 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
        edgeStart[ 0 ] = FixedMath.multiply( inverseSlope, 0L-intercept );
        edgeStart[ 1 ] = 0L;
        clipCorners[ 2 ][ 0 ] = 0L;
        clipCorners[ 2 ][ 1 ] = 0L;
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 0 ][ 0 ] = clipEdges[2][0];
        clipCorners[ 0 ][ 1 ] = clipEdges[2][1];
        clipCorners[ 3 ][ 0 ] = clipEdges[1][0];
        clipCorners[ 3 ][ 1 ] = clipEdges[1][1];
        clipCorners[ 4 ][ 0 ] = clipEdges[3][0];
        clipCorners[ 4 ][ 1 ] = clipEdges[3][1];
      }else
      {
        // Both upper cuts are above the top, so the whole top border, from screenWidth to 0,
        // replaces the upper edge.
        cornerCount=4;            
        clipCorners[ 0 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
        clipCorners[ 0 ][ 1 ] = 0L;
        clipCorners[ 1 ][ 0 ] = 0L;
        clipCorners[ 1 ][ 1 ] = 0L;
        clipCorners[ 2 ][ 0 ] = clipEdges[1][0];
        clipCorners[ 2 ][ 1 ] = clipEdges[1][1];
        clipCorners[ 3 ][ 0 ] = clipEdges[3][0];
        clipCorners[ 3 ][ 1 ] = clipEdges[3][1];
      }
    }else
    {
      if (clipEdges[2][1]<0L)
      {
        cornerCount=5;
        deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
        deltaY = roadCorners[ 0 ][ 1 ]-roadCorners[ 1 ][ 1 ];
        slope = FixedMath.divide( deltaY, deltaX );
        inverseSlope = FixedMath.divide( deltaX, deltaY );
        intercept = roadCorners[ 0 ][ 1 ]
          - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
        edgeStart[ 0 ] = FixedMath.multiply( inverseSlope, 0L-intercept );
        edgeStart[ 1 ] = 0L;
        clipCorners[ 0 ][ 0 ] = FixedMath.fromInt( game.screenWidth );
        clipCorners[ 0 ][ 1 ] = 0L;
        clipCorners[ 1 ][ 0 ] = edgeStart[ 0 ];
        clipCorners[ 1 ][ 1 ] = edgeStart[ 1 ];
        clipCorners[ 2 ][ 0 ] = clipEdges[0][0];
        clipCorners[ 2 ][ 1 ] = clipEdges[0][1];
        clipCorners[ 3 ][ 0 ] = clipEdges[1][0];
        clipCorners[ 3 ][ 1 ] = clipEdges[1][1];
        clipCorners[ 4 ][ 0 ] = clipEdges[3][0];
        clipCorners[ 4 ][ 1 ] = clipEdges[3][1];
      }else
      {
        // Neither upper cut is above the top, so the four border cuts form the polygon directly.
        cornerCount=4;
        clipCorners[ 0 ][ 0 ] = clipEdges[2][0];
        clipCorners[ 0 ][ 1 ] = clipEdges[2][1];
        clipCorners[ 1 ][ 0 ] = clipEdges[0][0];
        clipCorners[ 1 ][ 1 ] = clipEdges[0][1];
        clipCorners[ 2 ][ 0 ] = clipEdges[1][0];
        clipCorners[ 2 ][ 1 ] = clipEdges[1][1];
        clipCorners[ 3 ][ 0 ] = clipEdges[3][0];
        clipCorners[ 3 ][ 1 ] = clipEdges[3][1];
      }
    }
  }
  /** intersects both road edges with the vertical line at the given x */
  private static void computeEdges(   long adjust   )
  {
    // Builds y = slope·x + intercept for each edge and evaluates it at x = adjust. For example,
    // corners (0,10) and (10,20) give slope 1 and intercept 10, so y is 15 at adjust 5.
    deltaX = roadCorners[ 0 ][ 0 ]-roadCorners[ 1 ][ 0 ];
    deltaY = roadCorners[ 0 ][ 1 ] - roadCorners[ 1 ][ 1 ];
    slope = FixedMath.divide( deltaY, deltaX );
    intercept = roadCorners[ 0 ][ 1 ]
      - FixedMath.multiply( slope, roadCorners[ 0 ][ 0 ] );
    edgeStart[ 0 ] = adjust;
    edgeStart[ 1 ] = FixedMath.multiply( slope, adjust ) + intercept;
    deltaX = roadCorners[ 3 ][ 0 ]-roadCorners[ 2 ][ 0 ];
    deltaY = roadCorners[ 3 ][ 1 ]-roadCorners[ 2 ][ 1 ];
    slope = FixedMath.divide( deltaY, deltaX );
    intercept = roadCorners[ 3 ][ 1 ]
      - FixedMath.multiply( slope, roadCorners[ 3 ][ 0 ] );
    edgeEnd[ 0 ] = adjust;
    edgeEnd[ 1 ] = FixedMath.multiply( slope, adjust ) + intercept;
  }

  /** sorted screen x of the visible objects of a segment */
  static long[] visibleX = new long[ 20 ];
  /** sorted depth of the visible objects of a segment */
  static long[] visibleDepth = new long[ 20 ];
  /** object slot of each visible object */
  static int[] visibleIndex = new int[ 20 ];
  /** number of visible objects */
  static int visibleCount;
  /** road edge intersections with the screen borders */
  static long[][] clipEdges = new long[ 8 ][ 2 ];
  /** projected road corners in screen space */
  static long[][] roadCorners = new long[ 4 ][ 2 ];
  /** road polygon corners after screen clipping */
  static long[][] clipCorners = new long[ 8 ][ 2 ];
  /** stripe counter used to alternate stripe colors */
  static int stripeIndex = 0;
  /**
   * Zero, so every horizonLine - car.steer term reduces to -car.steer.
   */
  static final long horizonLine 
    = FixedMath.fromInt( 0 );
  /**
   * Upper-edge and lower-edge points at the last x passed to computeEdges. The clip helpers
   * overwrite them with top and bottom cuts as they go.
   */
  static long[] edgeStart = new long[ 2 ];
  static long[] edgeEnd = new long[ 2 ];
  /** projected far edge of the road segment */
  static int edgeX, edgeY, edgeHalfWidth;
  /** number of corners of the clipped road polygon */
  static int cornerCount;
  /** line equation scratch values */
  static long slope, deltaX, deltaY, intercept, inverseSlope;

  /**
   * Height that raises the stripes and the side marker above the road edge. It also sets the
   * largest object height in drawSegmentObjects.
   */
  static final long cameraHeight=FixedMath.parse("2.4");
  /** segment edge points relative to the segment center */
  static FixedPoint leftNear=new FixedPoint(),rightNear=new FixedPoint();
  /** segment edge points relative to the car */
  static FixedPoint  leftProjected=new FixedPoint(),rightProjected=new FixedPoint(),segmentPoint=new FixedPoint();
  /**
   * Shared screen-space scratch values. lastX and lastY also carry the previous stripe point
   * between drawRoadSegment calls, and drawRoad clears lastY to restart the stripes.
   */
  static int centerX, centerY, screenX, screenY, lastX, lastY, scanHalf;
  /**
   * Distance along segmentB.forward that moves a point behind the camera onto the depth-epsilon
   * plane.
   */
  static long clampedDepth;
  /**
   * The stripe sample just before the first one found behind the camera; it is used to find where
   * the edge crosses depth epsilon.
   */
  static FixedPoint probe=new FixedPoint();
  /** sky background offsetX */
  int backgroundOffset;
}
