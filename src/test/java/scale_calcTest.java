/*
 * Runs the real scale_calc sketch for each test, posts mouse and key events to it, then checks its
 * boxes, its ratios list, its tet value and the file written on 'r'. start launches the sketch
 * with the temporary folder as sketch path, and stop disposes it. The helpers wait on frameCount
 * so that each event has been handled before any assertion runs.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Each test starts the real sketch in a window (run under xvfb-run) and drives it through
// Processing's own event queue, which draw() hands to mousePressed and keyPressed.
public class scale_calcTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  scale_calc sketch = new scale_calc();

  @Before
  public void start() throws Exception {
    // Setting the sketch path to the temporary folder puts the files from 'r' where saved() lists
    // them.
    scale_calc.runSketch(new String[] { "--sketch-path=" + folder.getRoot(), "scale_calc" }, sketch);
    frames(1);
  }

  @After
  public void stop() {
    sketch.dispose();
    sketch.frame.dispose();
  }

  void frames(int n) throws Exception {
    // Waits for n frames past the current one: with frameCount at 5 and n = 2 it returns once
    // frameCount reaches 7, or fails after ten seconds.
    int end = sketch.frameCount + n;
    long deadline = System.currentTimeMillis() + 10000;
    while (sketch.frameCount < end) {
      assertTrue("the sketch stopped drawing", System.currentTimeMillis() < deadline);
      Thread.sleep(5);
    }
  }

  void mouse(int action, int x, int y) throws Exception {
    sketch.postEvent(new MouseEvent(null, 0, action, 0, x, y, scale_calc.LEFT, 1));
    frames(2);
  }

  void click(int x, int y) throws Exception { mouse(MouseEvent.PRESS, x, y); }

  void key(char k) throws Exception {
    sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, k));
    frames(2);
  }

  @Test
  public void startBuildsTheGrid() {
    assertEquals(640, sketch.width);
    assertEquals(480, sketch.height);
    assertNotNull(sketch.fontA);
    // Rows 0 to 23 hold 2 to 25 boxes, so the total is (2 + 25) * 24 / 2 = 324.
    assertEquals(324, sketch.boxes.length);
    int count = 0;
    // Box j of row i holds 1 + j/(i+2), so row 0 holds 1 and 1.5.
    for (int i = 0; i < 24; i++)
      for (int j = 0; j < i + 2; j++)
        assertEquals(1 + j / (float) (i + 2), sketch.boxes[count++].getValue(), 1e-6);
  }

  @Test
  public void hoverLightsTheBoxUnderTheMouse() throws Exception {
    mouse(MouseEvent.MOVE, 100, 9);
    assertEquals(1, sketch.boxes[0].getState());
    mouse(MouseEvent.MOVE, 100, 460);
    assertEquals(0, sketch.boxes[0].getState());
    click(100, 9);
    mouse(MouseEvent.MOVE, 101, 9);
    // A selected box stays in state 2 while hovered, instead of going to 1.
    assertEquals(2, sketch.boxes[0].getState());
  }

  @Test
  public void clickSelectsAndDeselects() throws Exception {
    click(400, 9);   // row 0, box 1: 1.5
    click(400, 45);  // row 2, box 2: 1.5 too
    assertEquals(2, sketch.boxes[1].getState());
    // Ratios keeps each selected value in click order, including repeats.
    assertEquals(Arrays.asList(1.5f, 1.5f), sketch.ratios);
    click(400, 9);
    assertNotEquals(2, sketch.boxes[1].getState());
    // Index 7 is row 2, box 2, since rows 0 and 1 fill indices 0 to 4. Deselecting the first 1.5
    // leaves this one selected.
    assertEquals(2, sketch.boxes[7].getState());
    assertEquals(Arrays.asList(1.5f), sketch.ratios);
    click(400, 460); // the band below the grid
    assertEquals(1, sketch.ratios.size());
  }

  @Test
  public void recordSavesTheListUnderTheDateAndTime() throws Exception {
    key('r');
    assertEquals("[]", saved());
    click(400, 9);
    click(300, 27); // row 1, box 1: 4/3
    key('r');
    // 4/3 as a float prints as 1.3333334.
    assertEquals("[1.5,1.3333334]", saved());
  }

  String saved() throws Exception {
    File[] files = folder.getRoot().listFiles();
    assertEquals(1, files.length);
    LocalDateTime named = LocalDateTime.parse(files[0].getName(), DateTimeFormatter.ofPattern("y_M_d_H_m_s"));
    // The file name must parse as the save time and fall within ten seconds of now.
    assertTrue(Duration.between(named, LocalDateTime.now()).getSeconds() < 10);
    String text = new String(Files.readAllBytes(files[0].toPath())).trim();
    // Deleting the file lets the next call find exactly one file again.
    files[0].delete();
    return text;
  }

  @Test
  public void clearEmptiesTheListAndTheSelection() throws Exception {
    click(400, 9);
    click(300, 27);
    key('c');
    assertTrue(sketch.ratios.isEmpty());
    for (int i = 0; i < sketch.num; i++)
      assertNotEquals(2, sketch.boxes[i].getState());
  }

  @Test
  public void plusAddsADivisionAndMinusGoesBackToTwo() throws Exception {
    key('+');
    assertEquals(3, sketch.tet, 0);
    key('+');
    assertEquals(4, sketch.tet, 0);
    key('-');
    // '-' resets tet to 2 rather than subtracting one.
    assertEquals(2, sketch.tet, 0);
  }
}
