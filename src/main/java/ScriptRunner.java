/*
 * Runs scripted scenes: a table of script definitions decides which script may start, and runStep
 * carries out a started script's command rows, usually one per game tick, while render draws
 * whatever text, choice box, portrait or sprite the last commands left active. Callers call init
 * once, pick an eligible id with checkScript or one of the find methods, and pass it to
 * startScript. They then call runStep, onKeyPressed and render each frame until isRunning returns
 * false. Runs pause on shared counters and flags: dialogue and choices wait for keys through
 * onKeyPressed, moves wait on animationsPending and moving, and delays count down inside runStep.
 * Ending through finishScript writes the script's result into the definition table, which later
 * condition checks read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Interpreter for .spt script files, handling operations like messages, branching, and state updates.
final class ScriptRunner
{
  private GraphicsUtil display;
  private static String scriptPath = "/script/";
  private static String dialogExt = ".dlg";
  private static String scriptExt = ".spt";
  /**
   * Rows of the definition table. The columns read here are [0] id, [1] run state, [2] trigger
   * type, [3] trigger target or stage, [4] condition type, [5] and [6] condition arguments, [7]
   * prerequisite script and [8] starting music flag. State 0 means not yet run, startScript writes
   * 1, and finishScript or command 16 can write any value.
   */
  public int[][] scriptDefs;
  /**
   * Index into texts of the line shown by the centered text, the overlay, the dialogue box or the
   * choice prompt.
   */
  private int textIndex;
  private String speakerName;
  private Image[] images;
  private SpriteSheet[] sheets;
  private Sprite[] sprites;
  /**
   * Id of the running script, or 0 when none runs; every public entry point checks it before doing
   * anything.
   */
  private int scriptId = 0;
  /**
   * Row in commands of the next command to run. Jumps store the target minus one because runStep
   * adds one after every command.
   */
  private int pc = 0;
  /**
   * Command rows loaded from the .spt file: column 0 is the opcode and columns 1 to 6 are
   * operands, with column 6 always used as a text index.
   */
  private int[][] commands;
  /**
   * Counts runStep calls, locked ones included. Commands 2 and 3 reset it, and render uses it to
   * scroll the overlay and to delay the portrait.
   */
  private int waitTicks = 0;
  private int portraitSide = 0;
  private int portraitId;
  /**
   * Remaining ticks before the next command runs; set by commands 2 and 13 and counted down once
   * per runStep call.
   */
  private int delayTicks = 0;
  /**
   * Nonzero while a dialogue line waits for the confirm key; only onKeyPressed clears it.
   */
  private int dialogWaiting = 0;
  private int dialogActive = 0;
  private int textCentered = 0;
  private int overlayActive = 0;
  /**
   * Raised by one for each walking move from command 6 and reset to 0 only in startScript. runStep
   * stays blocked while it is nonzero, so the code that moves actors has to bring it back down.
   */
  public int animationsPending = 0;
  /**
   * Last sprite slot placed by command 28. While nonzero, runStep waits for active sprites and
   * render draws them.
   */
  private int spriteIndex = 0;
  /**
   * Set by command 18 with [1] equal to 0 and cleared when a script starts or finishes; nothing in
   * this class reads it.
   */
  public int selectedOption = 0;
  private int choiceActive = 0;
  private int musicFlag = 0;
  private int textStyle = 0;
  /**
   * Row 0 holds the highlighted option (counted from 1) and the option count. Rows 1 to 8 hold
   * each option's jump row and text index, so a choice can have at most eight options.
   */
  private int[][] choices = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
  /**
   * Replacement lines indexed by text id; command 4 copies an entry into texts before showing that
   * line.
   */
  public String[] textOverrides = new String[30];
  private String[] texts;
  /**
   * Speaker used by command 4 when its speaker column is 0; startScript resets it to 0.
   */
  public int defaultSpeaker;
  /**
   * Camera target in map pixels, computed by command 18; while moving is nonzero, runStep executes
   * nothing.
   */
  public int targetX;
  public int targetY;
  public int moving;
  /**
   * Scratch values for commands 31 to 33. startScript does not clear them, so values carry over
   * from one script to the next.
   */
  private int[] registers = new int[65];

  // Init
  public final void init(GraphicsUtil display) {
    this.display = display;
    // The definition table is read once here, and its state column then changes in memory as
    // scripts run.
    this.scriptDefs = ResourceLoader.loadTable("/db/ScriptDef.dat");
    this.scriptId = 0;
  }

  // Return the script ID if it has not run yet and its conditions are met, else 0
  public final int checkScript(GameState gameState, int id)
  {
    // The state must be exactly 0, so a negative state fails here even though the find methods
    // still accept it. An id of 0 always means no script.
    if (id == 0 || this.scriptDefs[id][1] != 0)
      return 0;
    if (meetsConditions(gameState, id) == 1)
      return id;
    return 0;
  }

  // Find the first eligible script of trigger type 0 for the current stage
  public final int findStageScript(GameState gameState)
  {
    // Row 0 is skipped, and the first row in table order that matches both the trigger and the
    // conditions wins. Example: if rows 3 and 5 both have type 0 for the current stage and both
    // pass, id [0] of row 3 is returned.
    for (int i = 1; i < this.scriptDefs.length; i++) {
      if (this.scriptDefs[i][1] <= 0 && this.scriptDefs[i][2] == 0 && this.scriptDefs[i][3] == gameState.sceneId) {
        // The id from column 0 is what meetsConditions and startScript index scriptDefs by
        // directly.
        int id = this.scriptDefs[i][0];
        if (meetsConditions(gameState, id) == 1) {
          return id;
        }
      }
    }
    return 0;
  }

  // Find the first eligible script of trigger type 2 for the given target
  public final int findObjectScript(GameState gameState, int target)
  {
    // Same scan as findStageScript, but for trigger type 2, with column 3 compared to the given
    // target instead of the stage.
    for (int i = 1; i < this.scriptDefs.length; i++) {
      if (this.scriptDefs[i][1] <= 0 && this.scriptDefs[i][2] == 2 && this.scriptDefs[i][3] == target) {
        int id = this.scriptDefs[i][0];
        if (meetsConditions(gameState, id) == 1) {
          return id;
        }
      }
    }
    return 0;
  }

  // Find the first eligible script of trigger type 3 for the given target
  public final int findEventScript(GameState gameState, int target)
  {
    // Same scan for trigger type 3 with the given target.
    for (int i = 1; i < this.scriptDefs.length; i++) {
      if (this.scriptDefs[i][1] <= 0 && this.scriptDefs[i][2] == 3 && this.scriptDefs[i][3] == target) {
        int id = this.scriptDefs[i][0];
        if (meetsConditions(gameState, id) == 1) {
          return id;
        }
      }
    }
    return 0;
  }

  // Find the first eligible script of trigger type 4
  public final int findAutoScript(GameState gameState)
  {
    for (int i = 1; i < this.scriptDefs.length; i++) {
      // Unlike the other finders, column 3 is not compared here, so any type 4 row with passing
      // conditions qualifies.
      if (this.scriptDefs[i][1] <= 0 && this.scriptDefs[i][2] == 4) {
        int id = this.scriptDefs[i][0];
        if (meetsConditions(gameState, id) == 1) {
          return id;
        }
      }
    }
    return 0;
  }

  // Find the first eligible script of trigger type 5 for the given target
  public final int findItemScript(GameState gameState, int target)
  {
    // Same scan for trigger type 5 with the given target.
    for (int i = 1; i < this.scriptDefs.length; i++) {
      if (this.scriptDefs[i][1] <= 0 && this.scriptDefs[i][2] == 5 && this.scriptDefs[i][3] == target) {
        int id = this.scriptDefs[i][0];
        if (meetsConditions(gameState, id) == 1) {
          return id;
        }
      }
    }
    return 0;
  }

  // Check preconditions for a script to run
  public final int meetsConditions(GameState gameState, int id)
  {
	// Has run already if flag is set
    if (this.scriptDefs[id][1] > 0)
      return 0;
	// Availability - requires other script to have completed first
    if (this.scriptDefs[id][7] > 0) {
      // The prerequisite script must have reached state 2 or more; a script that only started
      // (state 1) does not count.
      int requiredId = this.scriptDefs[id][7];
      if (this.scriptDefs[requiredId][1] < 2) {
        return 0;
      }
    }
    boolean firstMet = true;
    boolean secondMet = true;
    // Column 4 selects the test and columns 5 and 6 are its two arguments. Any case that does not
    // return 1 falls through to return 0, as does an unknown type.
    switch (this.scriptDefs[id][4]) {
      case 0:
    	// 0 - nothing specified (all others need arguments)
        return 1;
      case 1:
    	// 1 - ID matches current level
        if (this.scriptDefs[id][5] == gameState.sceneId)
          return 1;
        break;
      case 2:
    	// 2 - check two other scripts
    	// check script 1 has already run
        if (this.scriptDefs[id][5] > 0 && this.scriptDefs[this.scriptDefs[id][5]][1] != 2) {
          firstMet = false;
        }
        // check script 2 has already run
        if (this.scriptDefs[id][6] > 0 && this.scriptDefs[this.scriptDefs[id][6]][1] != 2) {
          secondMet = false;
        }
        if (firstMet && secondMet)
          return 1;
        break;
      case 3:
    	// 3 - counter at threshold
        if (gameState.party.counters.get(this.scriptDefs[id][5]) >= this.scriptDefs[id][6]) {
          return 1;
        }
        break;
      case 4:
    	// 4 - set bit
    	// check bit 1 is set
        if (this.scriptDefs[id][5] > 0) {
          // A zero argument leaves its half true, so only the nonzero flag ids are tested.
          firstMet = gameState.missions.isFlagSet(this.scriptDefs[id][5]);
        }
        // check bit 2 is set
        if (this.scriptDefs[id][6] > 0) {
          secondMet = gameState.missions.isFlagSet(this.scriptDefs[id][6]);
        }
        if (firstMet && secondMet)
          return 1;
        break;
      case 5:
    	// 5 - actor present
    	// check actor is joined
        if (this.scriptDefs[id][5] > 0) {
          firstMet = false;

          // Searches the party list for a member whose attributes[0] equals the wanted actor id.
          for (int i = 0; i < gameState.party.memberCount; i++) {
            if (gameState.party.members[i].attributes[0] == this.scriptDefs[id][5]) {
              firstMet = true;
              break;
            }

          }

        }

        if (this.scriptDefs[id][6] > 0) {
          secondMet = false;

          for (int i = 0; i < gameState.party.memberCount; i++) {
            if (gameState.party.members[i].attributes[0] == this.scriptDefs[id][6]) {
              secondMet = true;
              break;
            }
          }
        }
        if (firstMet && secondMet) {
          return 1;
        }
        break;
      case 6:
        // Passes when count entry [5] is at least [6].
        if (gameState.hero.bag.countOf(this.scriptDefs[id][5]) >= this.scriptDefs[id][6]) {
          return 1;// 6 - item count
        }
        break;
      case 7:
    	// 7 - negated flag check
	    if (!gameState.missions.hasNoFlag(this.scriptDefs[id][5])) {
	      return 1;
		} break;
      case 8:
        if (this.scriptDefs[id][5] > 0) {
	      // 8 - actor level
	      for (int i = 0; i < gameState.party.memberCount; i++) {
	        // Only a party member whose attributes[0] matches is tested: attributes[21] must be at least
	        // [6]. An actor not in the party fails.
	        if (gameState.party.members[i].attributes[0] == this.scriptDefs[id][5]) {
	          if (gameState.party.members[i].attributes[21] >= this.scriptDefs[id][6])
	            return 1;
	        }
	      }
        } break;
      case 9:
    	// 9 - not set bit
    	// check bit 1 not set
        if (this.scriptDefs[id][5] > 0) {
	      // Each nonzero argument must name a flag that isFlagActive reports as off; a zero
	      // argument skips that half.
	      firstMet = !gameState.missions.isFlagActive(this.scriptDefs[id][5]);
	    }
        // check bit 2 not set
        if (this.scriptDefs[id][6] > 0)
	      secondMet = !gameState.missions.isFlagActive(this.scriptDefs[id][6]);
	    if (firstMet && secondMet)
	      return 1;
	  break;
      case 10:
    	// stage
        boolean stageMatch = false;
        // Argument 0 passes on any stage code. Argument 1 needs battleResult 20 and argument 2 needs
        // battleResult 30, so argument 1 with battleResult 30 fails.
        if (this.scriptDefs[id][5] == 0)
          stageMatch = true;
        else if (ScreenConfig.battleResult == 20 && this.scriptDefs[id][5] == 1)
          stageMatch = true;
        else if (ScreenConfig.battleResult == 30 && this.scriptDefs[id][5] == 2)
          stageMatch = true;
        if (stageMatch)
          return 1;
        break;
      case 11:
    	// dependency
        int depId = this.scriptDefs[id][5];
        // Passes when script [5] has exactly the state given in [6]. Example: [6] equal to 0
        // passes only while that script has not run.
        if (this.scriptDefs[depId][1] == this.scriptDefs[id][6])
          return 1;
        break;
      case 12:
    	// actor status
        int actorId;
        // A missing actor id fails outright instead of being skipped as in the other cases.
        if ((actorId = this.scriptDefs[id][5]) <= 0) {
          return 0;
        }

        // attributes[13] is the field that command 29 sets to 1 when it places an actor at the spawn
        // point.
        if (gameState.npcs[actorId].attributes[13] == this.scriptDefs[id][6])
          return 1;
        break;
    }
    return 0;
  }

  // Check if a script is active, by checking whether the ID is set
  public final boolean isRunning()
  {
    // True between a successful startScript and either finishScript or the command list running
    // out.
    if (this.scriptId > 0) {
      return true;
    }

    return false;
  }

  // Check pre-conditions and start script if valid
  public final int startScript(int scriptId)
  {
    // Refuses id 0, a script that has already started or finished (state above 0), and any start
    // while another script is still running.
    if (scriptId <= 0 || this.scriptDefs[scriptId][1] > 0 || this.scriptId > 0) {
      return 0;
    }

    // Set on-run flag
    this.scriptDefs[scriptId][1] = 1;

    // Load script executable data
    this.commands = ResourceLoader.loadTable(new StringBuffer().append(scriptPath).append(String.valueOf(scriptId)).append(scriptExt).toString());
    // The command rows and the dialogue text come from files named after the id; for id 12 these
    // are /script/12.spt and /script/12.dlg.
    this.scriptId = scriptId;
    this.pc = 0;
    // Load dialogue text (scripts reference lines by index)
    GraphicsUtil.readTextFile(new StringBuffer().append(scriptPath).append(String.valueOf(scriptId)).append(dialogExt).toString());
    // Reads the text that readTextFile just filled, so the load must come first. Text indices in
    // column 6 of the commands point into this array.
    this.texts = GraphicsUtil.splitEntries(GraphicsUtil.textBuffer);

    // Reset state
    this.defaultSpeaker = 0;
    this.delayTicks = 0;
    this.dialogWaiting = 0;
    this.dialogActive = 0;
    this.textCentered = 0;
    this.overlayActive = 0;
    this.animationsPending = 0;
    this.spriteIndex = 0;
    this.selectedOption = 0;
    this.choiceActive = 0;
    this.textIndex = 0;
    // Music starts according to column 8 of the definition; command 13 can change it later.
    this.musicFlag = this.scriptDefs[scriptId][8];
    this.targetX = 0;
    this.targetY = 0;
    // All option rows are cleared so that a short choice never shows entries left over from an
    // earlier one.
    for (int i = 0; i < this.choices.length; i++) {
      this.choices[i][0] = 0;
      this.choices[i][1] = 0;
    }

    // Writes a start marker to standard output, followed by a trace line for every command runStep
    // executes.
    System.out.print("\n Script Run: ");
    System.out.print(scriptId);
    System.out.print(" ==============================\n");
    return 1;
  }

  // Load image
  private void loadImage(int index, int id) {
    // Fills slot index with /pic/<id> plus the image extension. Command 25 must have created
    // images first, and render uses these slots as portraits.
    this.images[index] = GraphicsUtil.loadImage(new StringBuffer().append("/pic/").append(String.valueOf(id)).append(ScreenConfig.imageExt).toString());
  }

  // Load animated image
  private void loadAnimation(int index, int sprId, int id) {
    // Slot 0 and out-of-range slots are ignored, which matches the +1 sizing done in command 25.
    if (index <= 0 || index >= this.sheets.length || sprId <= 0 || sprId >= this.sprites.length) {
      return;
    }

    // A sheet is loaded once per slot, from the .anu data and its frame image, and reused by later
    // calls with the same index.
    if (this.sheets[index] == null) {
      this.sheets[index] = new SpriteSheet();
      this.sheets[index].load(new StringBuffer().append("/anim/am").append(String.valueOf(id)).append(".anu").toString());
      this.sheets[index].setImage(0, GraphicsUtil.loadImage(new StringBuffer().append("/anim/am").append(String.valueOf(id)).append(ScreenConfig.imageExt).toString()));
    }

    // Each call makes a new sprite over the shared sheet and parks it at -800,-800, off screen,
    // until command 28 places it.
    this.sprites[sprId] = new Sprite(this.sheets[index]);
    this.sprites[sprId].setPosition(-800, -800);
  }

  // Run script step per game loop tick - instruction codes
  // 1 - end script
  // 2 - centered text
  // 3, 4 - dialogue
  // 6 - move actor
  // 7 - set actor frame
  // 8 - modify actor or game values
  // 9 - advance time
  // 10 - choice + text
  // 12 - jump
  // 13 - screen control
  // 14 - actor pose
  // 15 - join party
  // 16 - set script state and flag
  // 17 - flags and party changes
  // 18 - camera position
  // 19 - actor effects and party
  // 20-24 - conditional jumps
  // 25 - resource array sizes
  // 26 - image resource
  // 27 - sprite resource
  // 28 - sprite position and pose
  // 29 - spawn point
  // 30 - set current text
  // 31 - load register from actor
  // 32 - set register
  // 33 - register arithmetic
  public final int runStep(GameState gameState)
  {
    // Returns 0 while idle or waiting, and also after most commands. Command 1 can return 1, or 2
    // to 6 or 17 to ask the caller for a screen change; see the mapping in that case.
    if (this.scriptId <= 0) {
      return 0;
    }

    // Counted before the locks so that the overlay scroll and the portrait delay keep moving while
    // execution waits.
    this.waitTicks += 1;
    // Action lock - wait for input
    if (this.dialogWaiting > 0 || this.animationsPending > 0 || this.choiceActive > 0) {
	  // Only dialogue updates and returns to game state
      return 0;
    }

    // Camera move lock
    if (this.moving > 0) {
      // Set by command 18; nothing in this class clears it except command 18 with [5] equal to 1.
      return 0;
    }

    // Animation lock
    if (this.spriteIndex > 0 && this.sprites != null) {
      // Every active sprite advances one frame per tick, and the script resumes only when none is
      // active.
      int busy = 0;
      for (int i = 0; i < this.sprites.length; i++) {
        if (this.sprites[i] != null && this.sprites[i].active) {
          this.sprites[i].nextFrame();
          busy++;
        }
      }
      if (busy > 0) {
        return 0;
      }
    }
    // Timer lock
    if (this.delayTicks > 0) {
      // One tick of delay is used up per call, so a delay of 40 skips 40 calls before the next
      // command.
      this.delayTicks -= 1;
      return 0;
    }
    // Running past the last row, once the locks above have cleared, ends the run without
    // finishScript, so the script's state stays at 1 and its sprites are not released.
    if (this.pc >= this.commands.length) {
      this.scriptId = 0;
      this.pc = 1;
      return 0;
    }
    // Main loop - Start of script step execution
    while (true)
    {
      // Debug
      System.out.print(this.pc);
      // Traces the pc and columns 0 to 5 of each command to standard output.
      System.out.print("  ");
      System.out.print(this.commands[this.pc][0]);
      System.out.print("  ");
      System.out.print(this.commands[this.pc][1]);
      System.out.print("  ");
      System.out.print(this.commands[this.pc][2]);
      System.out.print("  ");
      System.out.print(this.commands[this.pc][3]);
      System.out.print("  ");
      System.out.print(this.commands[this.pc][4]);
      System.out.print("  ");
      System.out.print(this.commands[this.pc][5]);
      System.out.print("\n");
      // Only command 6 in mode 2 sets this; in every other case exactly one command runs per tick.
      boolean continueNext = false;
      switch (this.commands[this.pc][0]) {
        default:
          break;
        // Column 1 clears the screen, column 2 clears text, column 3 turns music on or off, column
        // 4 sets a delay, and column 5 hides every script overlay.
        case 13:
          // 13 - Screen control
          // [1] clear screen
          if (this.commands[this.pc][1] == 1)
            GraphicsUtil.clearAll();
          // [2] clear text
          if (this.commands[this.pc][2] == 1)
            GraphicsUtil.clearText();
          // [3] 1 - resume music
          if (this.commands[this.pc][3] == 1) {
            this.musicFlag = 1;
          }
          // [3] 2 - pause music
          if (this.commands[this.pc][3] == 2) {
            this.musicFlag = 0;
          }
          // [4] pause
          if (this.commands[this.pc][4] > 0) {
            // This delay comes on top of anything else the row does and blocks the next command
            // for that many ticks.
            this.delayTicks = this.commands[this.pc][4];
          }
          // [5] hide UI elements
          if (this.commands[this.pc][5] > 0) {
            // Hiding spriteIndex also turns off the sprite animation lock and sprite drawing.
            this.textCentered = 0;
            this.dialogActive = 0;
            this.spriteIndex = 0;
            this.choiceActive = 0;
            this.overlayActive = 0;
          }
          break;
        case 24:
          // 24 - branch on game value: [1] source, [2] index, [3] comparison, [4] value, [5] jump target
          if (this.commands[this.pc][1] == 1) {
            // Comparison codes used by every branch command: 0 jumps when the value equals [4], 1
            // when it is greater, and 2 when it is less. Other codes never jump.
            switch (this.commands[this.pc][3])
            {
              case 0:
                // Example: with [2] equal to 4, [3] equal to 1, [4] equal to 0 and [5] equal to
                // 20, the script jumps to row 20 when column 3 of entry 4 is above 0.
                if (gameState.missions.entries[this.commands[this.pc][2]][3] != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (gameState.missions.entries[this.commands[this.pc][2]][3] <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (gameState.missions.entries[this.commands[this.pc][2]][3] >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 2) {
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (ScreenConfig.taskFlags[this.commands[this.pc][2]][1] != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (ScreenConfig.taskFlags[this.commands[this.pc][2]][1] <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (ScreenConfig.taskFlags[this.commands[this.pc][2]][1] >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 3) {
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (GameData.saveData.data[this.commands[this.pc][2]] != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (GameData.saveData.data[this.commands[this.pc][2]] <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (GameData.saveData.data[this.commands[this.pc][2]] >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 4) {
            // Selector 4 compares a stat summed across the party through sumStat.
            int total = GameState.sumStat(gameState.party, this.commands[this.pc][2]);
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (total != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (total <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (total >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 5) {
            // Selector 5 compares the party rank.
            int rank = gameState.party.rank;
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (rank != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (rank <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (rank >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 6) {
            int gold = gameState.gold;
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (gold != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (gold <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (gold >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 7) {
            // Selector 7 ignores [3] and [4] and jumps only when the party is full.
            if (gameState.party.memberCount >= gameState.party.maxMembers)
              this.pc = (this.commands[this.pc][5] - 1);
          }
          else if (this.commands[this.pc][1] == 8) {
            // Selector 8 counts members other than the first. Example: 3 members give 2.
            int others = gameState.party.memberCount - 1;
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (others != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (others <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (others >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 9) {
            // Selector 9 compares the largest value of stat [2] in the party.
            int max = GameState.maxStat(gameState.party, this.commands[this.pc][2]);
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (max != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (max <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (max >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          else if (this.commands[this.pc][1] == 10) {
            // Selector 10 compares a level from itemLevels, which command 8 with type 12 can
            // change.
            byte level = ScreenConfig.itemLevels[this.commands[this.pc][2]];
            switch (this.commands[this.pc][3])
            {
              case 0:
                if (level != this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 1:
                if (level <= this.commands[this.pc][4])
                  break;
                this.pc = (this.commands[this.pc][5] - 1); break;
              case 2:
                if (level >= this.commands[this.pc][4]) break;
                this.pc = (this.commands[this.pc][5] - 1);
              }
          }
          break;
        case 29:
          // 29 - set spawn point and place actor there

          if (this.commands[this.pc][1] > 0) {
            // The spawn point changes only when [1] is positive; otherwise the stored spawn point
            // is reused.
            ScreenConfig.spawnX = this.commands[this.pc][1];
            ScreenConfig.spawnY = this.commands[this.pc][2];
            ScreenConfig.spawnZ = this.commands[this.pc][3];
          }
          if (this.commands[this.pc][4] > 0) {
            // Marks the actor through attributes[13], which condition type 12 tests.
            gameState.npcs[this.commands[this.pc][4]].attributes[13] = 1;
            // The actor is placed at the spawn point shifted by the offsets row chosen by its
            // attributes[19], with Y and Z offset separately.
            gameState.setActorPosition(gameState.npcs[this.commands[this.pc][4]], ScreenConfig.spawnX, ScreenConfig.spawnY + ScreenConfig.offsets[gameState.npcs[this.commands[this.pc][4]].attributes[19]][0], ScreenConfig.spawnZ + ScreenConfig.offsets[gameState.npcs[this.commands[this.pc][4]].attributes[19]][1]);
          }
          break;
        case 27:
          // 27 - load sprite resource
          loadAnimation(this.commands[this.pc][1], this.commands[this.pc][2], this.commands[this.pc][3]);

          break;
        // Column 1 is the result written to this script's state. After that, column 2 equal to 1
        // or the code in column 3 decides what the caller should do next.
        case 1:
          // 1 - Exit script
          finishScript(this.commands[this.pc][1]);

          // finishScript has already run, so the runner is idle; 1 tells the caller only that the
          // script ended.
          if (this.commands[this.pc][2] == 1) {
            return 1;
          }

          // Exit codes 8 to 12 return 2 to 6 in that order, code 17 returns 17, and codes 1 to 4
          // open a menu and then return 0. A positive [4] first becomes gameState.currentNpc for the
          // screen-changing codes.
          switch (this.commands[this.pc][3])
          {
            case 10:
              if (this.commands[this.pc][4] > 0) {
                gameState.currentNpc = this.commands[this.pc][4];
              }
              return 4;
            case 9:
              if (this.commands[this.pc][4] > 0) {
                gameState.currentNpc = this.commands[this.pc][4];
              }
              return 3;
            case 8:
              if (this.commands[this.pc][4] > 0) {
                gameState.currentNpc = this.commands[this.pc][4];
              }
              return 2;
            case 12:
              if (this.commands[this.pc][4] > 0) {
                gameState.currentNpc = this.commands[this.pc][4];
              }
              return 6;
            case 11:
              if (this.commands[this.pc][4] > 0) {
                gameState.currentNpc = this.commands[this.pc][4];
              }
              return 5;
            case 4:
              gameState.openItemMenu();
              break;
            case 3:
              // Data manager menu
              if (gameState.openDataMenu() != 0) break;
              // The select sound plays only when openDataMenu returns 0.
              GraphicsUtil.playSound(ScreenConfig.soundSelect); break;
            case 2:
              gameState.openPartyMenu();
              break;
            case 1:
              gameState.openMenu(this.commands[this.pc][4]);
              break;
            case 17:
              return 17;
          }
          break;
        case 32: {
          // 32 - set register from literal
          int register = this.commands[this.pc][2];
          // Register 0 is never written by this command.
          if (register <= 0) break;
          this.registers[register] = this.commands[this.pc][1]; break;
        }

        case 33: {
          // 33 - operate registers
          int left = this.commands[this.pc][1];
          int right = this.commands[this.pc][3];
          int result = this.commands[this.pc][4];
          // Operation codes: 1 adds, 2 subtracts, 3 multiplies, 4 divides and 5 takes the
          // remainder. Example: registers 3 and 4 holding 17 and 5 with operation 5 store 2 into
          // the result register.
          switch (this.commands[this.pc][2])
          {
            case 1:
              this.registers[result] = (this.registers[left] + this.registers[right]); break;
            case 2:
              this.registers[result] = (this.registers[left] - this.registers[right]); break;
            case 3:
              this.registers[result] = (this.registers[left] * this.registers[right]); break;
            case 4:
              // A zero right operand makes / and % throw ArithmeticException, so scripts must keep
              // that register nonzero.
              this.registers[result] = (this.registers[left] / this.registers[right]); break;
            case 5:
              this.registers[result] = (this.registers[left] % this.registers[right]);
          }
          break;
        }
        case 31: {
          // 31 - load register from actor
          int actorId = this.commands[this.pc][1];
          // Missing actors and id 0 are skipped, so the register keeps its old value.
          if (actorId <= 0 || gameState.npcs[actorId] == null)
            break;
          int field = this.commands[this.pc][3];
          int register = this.commands[this.pc][4];
          if (register <= 0) {
            break;
          }
          // The source codes match command 8: 1 attributes, 2 stats, 3 tags, 5 deltas, 6 modifiers,
          // 7 gold, 8 level and 9 exp. Gold, level and exp ignore the field in [3].
          switch (this.commands[this.pc][2])
          {
            case 6:
              this.registers[register] = gameState.npcs[actorId].modifiers[field]; break;
            case 7:
              this.registers[register] = gameState.gold; break;
            case 8:
              this.registers[register] = gameState.npcs[actorId].stats[36]; break;
            case 5:
              this.registers[register] = gameState.npcs[actorId].deltas[field]; break;
            case 2:
              this.registers[register] = gameState.npcs[actorId].stats[field]; break;
            case 1:
              this.registers[register] = gameState.npcs[actorId].attributes[field]; break;
            case 3:
              this.registers[register] = gameState.npcs[actorId].tags[field]; break;
            case 9:
              this.registers[register] = gameState.npcs[actorId].exp;
          }
          break;
        }
        // Publishes text [6] of this script through ScreenConfig.currentText for code outside the
        // runner.
        case 30:
          // 30 - set current text

          ScreenConfig.currentText = this.texts[this.commands[this.pc][6]];
          break;
        case 26:
          // 26 - load image resource
          loadImage(this.commands[this.pc][1], this.commands[this.pc][2]);
          // The image slots are shared with render, which shows slot portraitId during dialogue.
          break;
        case 25: {
          // 25 - Initialize resource arrays for screen effect instructions
          int imageCount = this.commands[this.pc][1];
          int sheetCount = this.commands[this.pc][2];
          int spriteCount = this.commands[this.pc][3];
          // All earlier resources are dropped first, so a count of 0 leaves that array null.
          this.images = null;
          this.sheets = null;
          this.sprites = null;
          if (imageCount > 0) {
            // One extra slot is allocated because slot 0 is not used. Example: 3 images give
            // indices 1 to 3.
            this.images = new Image[imageCount + 1];
          }
          if (sheetCount > 0) {
            this.sheets = new SpriteSheet[sheetCount + 1];
          }
          if (spriteCount > 0)
            this.sprites = new Sprite[spriteCount + 1];
          break;
        }
        case 16:
          // 16 - set script state and flag
          // Script state
          if (this.commands[this.pc][1] > 0) {
            // Writes any state into another script's definition. Writing 0 lets it be found again,
            // and writing 2 satisfies condition type 2 and prerequisite checks.
            this.scriptDefs[this.commands[this.pc][1]][1] = this.commands[this.pc][2];
          }
          // Cell flag
          if (this.commands[this.pc][3] > 0) {
            gameState.missions.setFlagValue(this.commands[this.pc][3], this.commands[this.pc][4]);
          }
          break;
        case 15:
          // 15 - Join party

          finishScript(this.commands[this.pc][4]);
          // The party change happens only when both [2] and [3] are positive; the actor in [1] is
          // shown either way.
          if (this.commands[this.pc][2] > 0 && this.commands[this.pc][3] > 0)
            gameState.setPartyMember(gameState.party, this.commands[this.pc][1], this.commands[this.pc][2], this.commands[this.pc][3]);
          // The refresh flag and showActor come after finishScript, so they take effect after the
          // runner has already stopped.
          ScreenConfig.pendingRefresh = 1;
          gameState.showActor(this.commands[this.pc][1]);

          break;
        case 17: {
          // 17 - flags and party changes
          int id;
          // A flag is added only when isPresent returns 0 for that id.
          if ((id = this.commands[this.pc][1]) > 0 && gameState.isPresent(id) == 0) {
            gameState.missions.addFlag(id);
          }
          if ((id = this.commands[this.pc][2]) > 0) {
            // The actor is reset, its flag is cleared, and the game is held for 40 ticks through
            // pauseTicks.
            gameState.resetActor(id);
            gameState.missions.clearFlag(id);
            gameState.pauseTicks = 40;
          }
          if ((id = this.commands[this.pc][3]) > 0) {
            gameState.addPartyMember(id, gameState.party);

          }

          break;
        }
        case 28:
          // 28 - set sprite frame
          if (this.commands[this.pc][1] > 0 && this.commands[this.pc][1] < this.sprites.length) {
            // This slot also becomes the one that turns on the animation lock and sprite drawing.
            this.spriteIndex = this.commands[this.pc][1];
            // A coordinate of 0 means centre of the screen, so a sprite cannot be placed at
            // exactly x 0 or y 0.
            int x = this.commands[this.pc][3] == 0 ? ScreenConfig.screenWidth / 2 : this.commands[this.pc][3];
            int y = this.commands[this.pc][4] == 0 ? ScreenConfig.screenHeight / 2 : this.commands[this.pc][4];
            this.sprites[this.spriteIndex].setPosition(x, y);
            this.sprites[this.spriteIndex].setAnimation(this.commands[this.pc][2]);
          }
          break;
        case 14: {
          // Frame pose
          int firstActor = this.commands[this.pc][1];
          int secondActor = this.commands[this.pc][2];
          // The first actor gets the pose directly; the second gets the same two values as an
          // offset.
          if (firstActor > 0) {
            gameState.npcs[firstActor].pose.setPose(this.commands[this.pc][3], this.commands[this.pc][4]);
          }

          if (secondActor > 0) {
            gameState.npcs[secondActor].pose.setPoseOffset(this.commands[this.pc][3], this.commands[this.pc][4]);
          }

          break;
        }
        case 7: {
          // 7 - set actor frame
          int actorId;
          // The frame is set only when the actor exists and has an animation.
          if ((actorId = this.commands[this.pc][1]) > 0 && gameState.npcs[actorId] != null && gameState.npcs[actorId].animation != null) {
            gameState.npcs[actorId].animation.setFrame(this.commands[this.pc][2]);
          }
          break;
        }
        case 8: {
          // 8 - modify character property
          int actorId;
          // Column 2 picks the target as in command 31, column 3 the field index, column 4 the
          // operation (0 set, 1 add, 2 subtract) and column 5 the amount.
          if ((actorId = this.commands[this.pc][1]) > 0 && gameState.npcs[actorId] != null) {
            int field = this.commands[this.pc][3];
            switch (this.commands[this.pc][2])
            {
              case 6:
                if (this.commands[this.pc][4] == 0)
                  gameState.npcs[actorId].modifiers[field] = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  gameState.npcs[actorId].modifiers[field] += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  gameState.npcs[actorId].modifiers[field] -= this.commands[this.pc][5]; break;
              case 7:
                if (this.commands[this.pc][4] == 0)
                  gameState.gold = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  gameState.gold += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  gameState.gold -= this.commands[this.pc][5]; break;
              case 8:
                if (this.commands[this.pc][4] == 0)
                  gameState.npcs[actorId].stats[36] = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  gameState.npcs[actorId].stats[36] += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  gameState.npcs[actorId].stats[36] -= this.commands[this.pc][5]; break;
              case 5:
                if (this.commands[this.pc][4] == 0) {
                  // deltas hold bytes and wrap around: 120 plus 10 stores -126.
                  gameState.npcs[actorId].deltas[field] = (byte)this.commands[this.pc][5];
                } else if (this.commands[this.pc][4] == 1) {
                  gameState.npcs[actorId].deltas[field] = (byte)(gameState.npcs[actorId].deltas[field] + (byte)this.commands[this.pc][5]);
                } else if (this.commands[this.pc][4] == 2) {
                  gameState.npcs[actorId].deltas[field] = (byte)(gameState.npcs[actorId].deltas[field] - (byte)this.commands[this.pc][5]);
                }

                break;

              case 3:
                if (this.commands[this.pc][4] == 0)
                  gameState.npcs[actorId].tags[field] = this.commands[this.pc][5];
                break;
              case 2:
                if (this.commands[this.pc][4] == 0) {
                  gameState.npcs[actorId].stats[field] = this.commands[this.pc][5];
                } else if (this.commands[this.pc][4] == 1) {
                  gameState.npcs[actorId].stats[field] += this.commands[this.pc][5];
                } else if (this.commands[this.pc][4] == 2) {
                  gameState.npcs[actorId].stats[field] -= this.commands[this.pc][5];
                }

                // Base stats are followed by refreshStats so that derived values follow the change.
                GameState.refreshStats(gameState.npcs[actorId]);
                break;
              case 1:
                if (this.commands[this.pc][4] == 0)
                  gameState.npcs[actorId].attributes[field] = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  gameState.npcs[actorId].attributes[field] += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  gameState.npcs[actorId].attributes[field] -= this.commands[this.pc][5]; break;
              case 9:
                if (this.commands[this.pc][4] == 0)
                  gameState.npcs[actorId].exp = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  gameState.npcs[actorId].exp += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  gameState.npcs[actorId].exp -= this.commands[this.pc][5]; break;
              // Types 11, 12 and 10 change global tables (item stats column 1, item levels, save
              // values) and do not depend on the actor, but a valid actor in [1] is still needed
              // to get here.
              case 11:
                if (this.commands[this.pc][4] == 0)
                  ScreenConfig.itemStats[field][1] = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  ScreenConfig.itemStats[field][1] += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  ScreenConfig.itemStats[field][1] -= this.commands[this.pc][5]; break;
              case 12:
                if (this.commands[this.pc][4] == 0)
                  ScreenConfig.itemLevels[field] = (byte)this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  ScreenConfig.itemLevels[field] += (byte)this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  ScreenConfig.itemLevels[field] -= (byte)this.commands[this.pc][5]; break;
              case 10:
                if (this.commands[this.pc][4] == 0)
                  GameData.saveData.data[field] = this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 1)
                  GameData.saveData.data[field] += this.commands[this.pc][5]; else if (this.commands[this.pc][4] == 2)
                  GameData.saveData.data[
                    field] -= this.commands[this.pc][5];
              }
          }
          break;
        }
        case 6:
          // 6 - move actor
          if (this.commands[this.pc][5] == 0) {
            // Mode 0 moves the actor at once to [2],[3],[4].
            gameState.setActorPosition(gameState.npcs[this.commands[this.pc][1]], this.commands[this.pc][2], this.commands[this.pc][3], this.commands[this.pc][4]);
          } else if (this.commands[this.pc][5] == 1 || this.commands[this.pc][5] == 2) {
            int actorId;
            if ((actorId = this.commands[this.pc][1]) != 0) {
              // Modes 1 and 2 give the actor command 8 with target [3],[4] and add one pending
              // animation, which blocks later ticks until it is lowered.
              gameState.npcs[actorId].command[0] = 8;
              gameState.npcs[actorId].command[2] = this.commands[this.pc][3];
              gameState.npcs[actorId].command[3] = this.commands[this.pc][4];
              this.animationsPending += 1;
              // Mode 2 also runs the next row in the same tick, so several actors can start
              // walking together.
              if (this.commands[this.pc][5] == 2) {
                continueNext = true;
              }
            }
          } else if (this.commands[this.pc][5] == 9) {
            // Mode 9 puts actor 0 at the origin.
            gameState.setActorPosition(gameState.npcs[0], 0, 0, 0);
          }

          break;
        case 23:
          // 23 - branch on actor pose value: [1] actor (0 = current), [2] index, [3] comparison, [4] value, [5] jump target
          if (this.commands[this.pc][1] == 0) {
            // A 0 actor is replaced by gameState.currentNpc and written back into the row, so later passes
            // over this row reuse that actor.
            this.commands[this.pc][1] = gameState.currentNpc;
          }

          switch (this.commands[this.pc][3])
          {
            case 0:
              if (gameState.npcs[this.commands[this.pc][1]].pose.getPoseValue(this.commands[this.pc][2]) != this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 1:
              if (gameState.npcs[this.commands[this.pc][1]].pose.getPoseValue(this.commands[this.pc][2]) <= this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 2:
              if (gameState.npcs[this.commands[this.pc][1]].pose.getPoseValue(this.commands[this.pc][2]) >= this.commands[this.pc][4]) break;
              this.pc = (this.commands[this.pc][5] - 1);
            }
          break;
        case 19: {
          // 19 - initial effect + multi-party
          int mode = this.commands[this.pc][1];
          // A zero [5] means the first id in the party list.
          int actorId = this.commands[this.pc][5] > 0 ? this.commands[this.pc][5] : gameState.party.ids[0];

          if (this.commands[this.pc][2] > 0) {
            // Mode 1 sets a frame and adds [3] with [4] to the party; mode 2 applies an effect and
            // calls unlockMember [4] times. Other modes do nothing.
            if (mode == 1) {
              gameState.setActorFrame(gameState.npcs[actorId], this.commands[this.pc][2]);
            }
            if (mode == 2) {
              GameState.applyEffect(gameState.npcs[actorId], this.commands[this.pc][2]);
            }
          }
          if (this.commands[this.pc][3] > 0)
            if (mode == 1) {
              gameState.addToParty(gameState.party, this.commands[this.pc][3], this.commands[this.pc][4]);
            }
            else if (mode == 2) {
              for (int k = 0; k < this.commands[this.pc][4]; k++)
                gameState.unlockMember(gameState.party, this.commands[this.pc][3]); 
            }
          break;
        }
        case 20:
          // 20 - branch on actor stat
          // [1] actor (0 = current)
          // [2] field
          // [3] comparison
          // [4] value
          // [5] jump target

          if (this.commands[this.pc][1] == 0) {
            // As in command 23, a 0 actor is replaced by gameState.currentNpc and stored back into the
            // row.
            this.commands[this.pc][1] = gameState.currentNpc;
          }

          switch (this.commands[this.pc][3])
          {
            case 0:
              if (gameState.npcs[this.commands[this.pc][1]].attributes[this.commands[this.pc][2]] != this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 1:
              if (gameState.npcs[this.commands[this.pc][1]].attributes[this.commands[this.pc][2]] <= this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 2:
              if (gameState.npcs[this.commands[this.pc][1]].attributes[this.commands[this.pc][2]] >= this.commands[this.pc][4]) break;
              this.pc = (this.commands[this.pc][5] - 1);
            }
          break;
        case 12:
          // Jump
          this.pc = (this.commands[this.pc][1] - 1);
          break;
        case 18:
          // Camera control
          // [1] 0 - set selected option from [2]
          // [5] 1 - reset camera target
          // otherwise move camera to map point [3], [4]
          if (this.commands[this.pc][1] == 0) {
            // This branch only records the option; the camera is not touched.
            this.selectedOption = this.commands[this.pc][2];
          } else {
            if (this.commands[this.pc][5] == 1) {
              // Clearing moving here is the only place in this class that lifts the camera lock.
              this.targetX = 0;
              this.targetY = 0;
              this.moving = 0;

            } else {
              this.moving = 1;
              // The target is the tile's pixel position minus half the view. Example: tile x 10,
              // tile width 16 and view width 240 give 160 minus 120, so targetX is 40.
              this.targetX = (this.commands[this.pc][3] * gameState.tileWidth);
              this.targetY = (this.commands[this.pc][4] * gameState.tileHeight);
              this.targetX -= (gameState.viewport[2] >> 1);
              this.targetY -= (gameState.viewport[3] >> 1);
              // Clamped so that the view stays between viewport[0] and boundsWidth, and likewise
              // on Y.
              if (this.targetX < gameState.viewport[0]) {
                this.targetX = gameState.viewport[0];
              }
              if (this.targetX + gameState.viewport[2] > gameState.boundsWidth) {
                this.targetX = (gameState.boundsWidth - gameState.viewport[2]);
              }
              if (this.targetY < gameState.viewport[1]) {
                this.targetY = gameState.viewport[1];
              }
              if (this.targetY + gameState.viewport[3] > gameState.boundsHeight) {
                this.targetY = (gameState.boundsHeight - gameState.viewport[3]);
              }
            }
          }

          break;
        case 10:
          // 10 - dialogue choice + text
          // [1] option count, [6] prompt text
          // the following lines give each option's jump target [1] and text [6]

          this.choiceActive = 1;
          // A choice hides centered text and dialogue, and render draws the choice box while
          // choiceActive is set.
          this.textCentered = 0;
          this.dialogActive = 0;
          // The highlight starts on the first option.
          this.choices[0][0] = 1;
          this.choices[0][1] = this.commands[this.pc][1];
          this.textIndex = this.commands[this.pc][6];
          // Each option is taken from the rows that follow. Example: 2 options read rows pc+1 and
          // pc+2.
          for (int option = 1; option <= this.choices[0][1]; option++) {
            this.choices[option][0] = this.commands[(this.pc + option)][1];
            this.choices[option][1] = this.commands[(this.pc + option)][6];
          }
          // Skips the option rows; with the loop's increment, pc points just past them until
          // onKeyPressed jumps to the chosen target.
          this.pc += this.choices[0][1];

          break;
        case 2:
          // 2 - centered text
          // [1] display ticks, [2] style, [3] 1 - scrolling overlay instead
          // [6] the text
          this.textCentered = 1;
          // Centered text turns off dialogue and choices; only one of these displays is shown at a
          // time.
          this.dialogActive = 0;
          this.choiceActive = 0;
          // Without a positive [1] the text stays for 40 ticks before the next command.
          this.delayTicks = 40;
          this.textIndex = this.commands[this.pc][6];
          if (this.commands[this.pc][1] > 0)
            this.delayTicks = this.commands[this.pc][1];
          this.textStyle = this.commands[this.pc][2];

          // [3] overlay mode
          this.overlayActive = this.commands[this.pc][3];
          // Overlay mode 1 turns centered text off, so render scrolls the line up from the bottom
          // instead.
          if (this.overlayActive == 1) {
            this.textCentered = 0;
          }
          // Restarts the scroll position used by the overlay.
          this.waitTicks = 0;
          break;
        case 4: {
          // 4 - dialogue
          // 1 - speaker ID (0 = default speaker)
          // 2 - portrait ID
          // 3 - portrait side (0 = left, 1 = right)
          // 6 - text (replaced by an override if one is set)
          this.dialogActive = 1;
          // Like command 3, the script then waits for the confirm key through dialogWaiting.
          this.overlayActive = 0;
          this.textCentered = 0;
          this.choiceActive = 0;
          this.dialogWaiting = 1;
          this.textIndex = this.commands[this.pc][6];
          int speakerId;
          // A 0 speaker falls back to defaultSpeaker, and when that is also 0 no name is drawn.
          if ((speakerId = this.commands[this.pc][1]) == 0) {
            speakerId = this.defaultSpeaker;
          }
          if (speakerId == 0) {
            this.speakerName = null; 
          } else {
            this.speakerName = ScreenConfig.speakerNames[speakerId];
          }
          // The portrait number indexes images; 0 means no portrait.
          this.portraitId = this.commands[this.pc][2];
          this.portraitSide = this.commands[this.pc][3];
          int textId;
          // A set override replaces the line in texts itself, so the new line stays for the rest
          // of this script.
          if (this.textOverrides[(textId = this.commands[this.pc][6])] != null)
            this.texts[textId] = this.textOverrides[textId];
          break;
        }
        case 3: {
          // 3 - dialogue
          // 1 - speaker ID (0 = no speaker)
          // 2 - portrait ID
          // 3 - portrait side (0 = left, 1 = right)
          // 6 - text

          this.dialogActive = 1;
          this.overlayActive = 0;
          this.textCentered = 0;
          this.choiceActive = 0;
          this.dialogWaiting = 1;
          this.textIndex = this.commands[this.pc][6];
          int speakerId;
          // Unlike command 4, a 0 speaker here means no name at all, with no fallback.
          if ((speakerId = this.commands[this.pc][1]) == 0) {
            this.speakerName = null;
          } else {
            this.speakerName = ScreenConfig.speakerNames[speakerId];
          }
          this.portraitId = this.commands[this.pc][2];
          this.portraitSide = this.commands[this.pc][3];
          // Resetting waitTicks makes the portrait appear only after more than 5 ticks; command 4
          // does not reset it.
          this.waitTicks = 0;
          break;
        }
        case 22:
          // 22 - branch on actor deltas
          if (this.commands[this.pc][1] == 0) {
            // The actor fallback is written into the row, as in commands 20 and 23.
            this.commands[this.pc][1] = gameState.currentNpc;
          }
          switch (this.commands[this.pc][3])
          {
            case 0:
              if (gameState.npcs[this.commands[this.pc][1]].deltas[this.commands[this.pc][2]] != this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 1:
              if (gameState.npcs[this.commands[this.pc][1]].deltas[this.commands[this.pc][2]] <= this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 2:
              if (gameState.npcs[this.commands[this.pc][1]].deltas[this.commands[this.pc][2]] >= this.commands[this.pc][4]) break;
              this.pc = (this.commands[this.pc][5] - 1);
              break;
          }
          break;
        case 21:
          // 21 - branch on actor base stats
          if (this.commands[this.pc][1] == 0) {
            // The actor fallback is written into the row, as in commands 20 and 23.
            this.commands[this.pc][1] = gameState.currentNpc;
          }
          switch (this.commands[this.pc][3])
          {
            case 0:
              if (gameState.npcs[this.commands[this.pc][1]].stats[this.commands[this.pc][2]] != this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 1:
              if (gameState.npcs[this.commands[this.pc][1]].stats[this.commands[this.pc][2]] <= this.commands[this.pc][4])
                break;
              this.pc = (this.commands[this.pc][5] - 1); break;
            case 2:
              if (gameState.npcs[this.commands[this.pc][1]].stats[this.commands[this.pc][2]] >= this.commands[this.pc][4]) break;
              this.pc = (this.commands[this.pc][5] - 1);
              break;
          }
          break;
        case 9:
          // 9 - advance time
          // day slot frame
          if (this.commands[this.pc][1] > 0) {
            // Column 1 adds days, column 2 adds slots and column 3 ticks frames; zero or negative
            // values are ignored.
            GameDate.advanceDays(this.commands[this.pc][1]);
          }
          if (this.commands[this.pc][2] > 0) {
            GameDate.advanceSlots(this.commands[this.pc][2]);
          }
          if (this.commands[this.pc][3] > 0)
            GameDate.tickFrames(this.commands[this.pc][3]);
          break;
      }

      // Also applies after a jump, which is why targets are stored minus one.
      this.pc += 1;

      // Without continueNext the tick ends here, even when pc has moved past the last row; the
      // next call then ends the run.
      if (!continueNext)
        break;
    }
    return 0;
  }


  // End  script
  public final void finishScript(int resultAction)
  {
    // Uses the current scriptId, so this must run before scriptId is cleared; the value becomes
    // the state read by conditions 2 and 11 and by prerequisites.
    this.scriptDefs[this.scriptId][1] = resultAction;

    this.textCentered = 0;
    this.dialogActive = 0;
    this.spriteIndex = 0;
    this.choiceActive = 0;
    this.overlayActive = 0;
    this.selectedOption = 0;

    // Slots are emptied but the arrays are kept; command 25 of the next script replaces them.
    if (this.sprites != null) {
      for (int i = 0; i < this.sprites.length; i++) {
        this.sprites[i] = null;
      }
    }

    if (this.sheets != null) {
      for (int i = 0; i < this.sheets.length; i++) {
        this.sheets[i] = null;
      }
    }

    if (this.images != null) {
      for (int i = 0; i < this.images.length; i++) {
        this.images[i] = null;
      }
    }

    this.spriteIndex = 0;

    // Only now does isRunning turn false.
    this.scriptId = 0;
    // Asks the game for state 8 whenever a script finishes through this method.
    ScreenConfig.nextState = 8;
  }

  // Process input events
  public final int onKeyPressed(int key)
  {
    // While a script runs, every key is taken and 1 is returned, even keys that do nothing.
    if (this.scriptId <= 0) {
      return 0;
    }

    switch (key)
    {
      case 2:
      case 14:
        // Keys 2 and 14 move the highlight up, stopping at option 1.
        if (this.choiceActive > 0 && this.choices[0][0] > 1) {
          this.choices[0][0] -= 1;
        }
        break;
      case 8:
      case 15:
        // Keys 8 and 15 move the highlight down, stopping at the option count.
        if (this.choiceActive > 0 && this.choices[0][0] < this.choices[0][1]) {
          this.choices[0][0] += 1;
        }
        break;
      case 5:
      case 16:
        if (this.dialogWaiting > 0) {
          // Dialogue is dismissed only when the display's pollKey returns 1.
          if (this.display.pollKey() == 1) {
            this.dialogWaiting = 0;
          }
        }
        if (this.choiceActive > 0) {

          this.choiceActive = 0;
          // pc is set straight to the chosen row with no minus one, because runStep starts its
          // next tick at pc without adding one first.
          this.pc = this.choices[this.choices[0][0]][0];
        }
        break;
    }

    return 1;
  }

  // Draw script assets
  public final void render() {
    if (this.scriptId <= 0) {
      return;
    }
    // 1 - play music
    if (this.musicFlag == 1) {
      // playTrack(0) is called on every frame while the flag is 1.
      GameData.music.playTrack(0);
    }
    // 2 - centered text
    if (this.textCentered > 0) {
      // Centered text is drawn alone, with the early return skipping every other display.
      int textHeight = GraphicsUtil.textHeight(texts[this.textIndex]);
      // Vertical centring example: a 320-pixel screen and 60-pixel text give a top of 130.
      int top = (ScreenConfig.screenHeight - textHeight) / 2;
      // Style 1 passes 2 to drawWrappedText where every other style passes 0.
      if (this.textStyle == 1) {
        GraphicsUtil.drawWrappedText(texts[this.textIndex], 140, top, 360, textHeight, 2, -1, 1);
      } else {
    	  GraphicsUtil.drawWrappedText(texts[this.textIndex], 140, top, 360, textHeight, 0, -1, 1);
      }
      return; 
    }
    // Scrolling text overlay
    if (this.overlayActive > 0) {
      int height = ScreenConfig.screenHeight;
      int top;
      // The text rises 2 pixels per tick and stops at 100. Example: with a 320-pixel screen it
      // sits at 220 after 50 ticks and at 100 from 110 ticks on.
      if ((top = ScreenConfig.screenHeight - (this.waitTicks << 1)) < 100) {
        top = 100;
      }
      GraphicsUtil.drawWrappedText(this.texts[this.textIndex], 140, top, 360, height, 0, -1, 1);
    }
    // 3, 4 - dialogue
    if (this.dialogActive > 0) {
      // The dialogue box uses a height of 88, and portraits are drawn at the same distance from
      // the bottom.
      this.display.drawDialog(this.speakerName, this.texts[this.textIndex], 88);
      // The portrait needs a loaded image and more than 5 ticks since the line appeared.
      if (this.portraitId > 0 && this.images[this.portraitId] != null && this.waitTicks > 5) {
        if (this.portraitSide == 0)
          GraphicsUtil.g.drawImage(this.images[this.portraitId], 200, ScreenConfig.screenHeight - 88, Graphics.BOTTOM | Graphics.LEFT);
        else {
          GraphicsUtil.g.drawImage(this.images[this.portraitId], ScreenConfig.screenWidth - 60, ScreenConfig.screenHeight - 88, Graphics.BOTTOM | Graphics.RIGHT);
        }
      }
      // Dialogue hides the choice box and sprites for this frame.
      return;
    }

    // 10 - choice
    if (this.choiceActive > 0) {
      int width = ScreenConfig.screenWidth;
      // Example: 3 options with a 20-pixel line give a 60-pixel list and a 100-pixel box, and the
      // list starts 60 pixels above the bottom.
      int listHeight = this.choices[0][1] * GraphicsUtil.lineHeight;
      int boxHeight = listHeight + 40;
      int listTop = ScreenConfig.screenHeight - listHeight;
      GraphicsUtil.fillRect(0, ScreenConfig.screenHeight - boxHeight, width, boxHeight, GraphicsUtil.DIALOG_COLOR);
      for (int i = 1; i <= this.choices[0][1]; i++) {
        GraphicsUtil.drawText(this.texts[this.choices[i][1]], 20, listTop + GraphicsUtil.lineHeight * (i - 1) - 10, -15663344, 1);
      }
      // The variable is reused for the highlight's top: the highlight moves one line down per
      // option step.
      listHeight = listTop + (this.choices[0][0] - 1) * GraphicsUtil.lineHeight;
      GraphicsUtil.drawCursor(20, listHeight - 10, GraphicsUtil.textWidth(this.texts[this.choices[this.choices[0][0]][1]]), GraphicsUtil.lineHeight);
      int boxTop = ScreenConfig.screenHeight - boxHeight;
      // The prompt sits 8 pixels below the top of the box, above the options.
      GraphicsUtil.drawWrappedText(this.texts[this.textIndex], 20, boxTop + 8, width - 40, 100, 0, -1, 1);
      return;
    }

    // 28 - sprite
    if (this.spriteIndex > 0 && this.sprites != null)
      for (int i = 0; i < this.sprites.length; i++) {
        // Sprites are drawn only when no other display returned earlier in this frame.
        if (this.sprites[i] != null && this.sprites[i].active) {
          this.sprites[i].draw(GraphicsUtil.g, ScreenConfig.drawX, ScreenConfig.drawY);
        }
      }
  }
}
