/*
 * Draws a grid of clickable boxes, one row for each column count from 2 to 25, where each box
 * stands for a ratio between 1 and 2 and sits at a horizontal position proportional to that ratio
 * minus one. Each frame, draw refreshes hover highlighting and overlays vertical lines at the
 * steps of an equal division of the octave into tet parts. Clicks toggle boxes between selected
 * and unselected and keep the shared ratios list in step with the selection. Keys print and save
 * the list, clear it, or change tet.
 */
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import processing.core.PApplet;
import processing.core.PFont;

public class scale_calc extends PApplet {
  Box[] boxes;       // An array of Box objects
  PFont fontA;
  
  /**
   * Holds the values of selected boxes as boxed Floats in click order; equal values from different
   * rows appear once per selected box.
   */
  ArrayList ratios = new ArrayList();
  
  int rows = 24;
  /**
   * Total box count, filled in by setup: 2+3+...+25 = 324 for 24 rows.
   */
  int num = 0;
  /**
   * Number of equal divisions of the octave that are drawn as guide lines.
   */
  float tet = 2.0f;
  
  
  public void setup() 
  {
    smooth();
    background(128);
    // Row i holds i+2 boxes, so this sums the array size before the array is allocated.
    for (int i=0; i<rows; i++)
    {num += (i+2); }
    size(640,480);
    boxes = new Box[num];
    int count = 0;
    float sep = 0; 
    int numCols = 2;
    for (int i=0; i<rows; i++)
    {
      sep = width%numCols; // remainder left over when splitting the width into columns
      for (int j=0; j<numCols; j++){

        // width/numCols truncates, so adding the remainder's share restores the exact float width;
        // for 640 and 3 columns that is 213 + 1/3.
        float colSize = width/numCols + sep/numCols; //correct for error
        int tempx = round(j*colSize);
        // Rows are (480-40)/24 = 18 pixels tall, which leaves a strip at the bottom for text.
        int tempy = i*((height-40)/rows);
        // The width is rounded up so neighbouring boxes meet without gaps; with 3 columns each box
        // is 214 wide while the left edges fall at 0, 213 and 427.
        int tempw = ceil((float)width/numCols + sep/numCols);
        int temph = (height-40)/rows;
        // Box j in a row of n gets (n+j)/n, from 1 up to (2n-1)/n, so its left edge lies at about
        // (value-1)*width, where the tuning lines are drawn.
        float tempv = (numCols + j)/(float)numCols;
        boxes[count] = new Box(tempx, tempy, tempw, temph, 0, tempv);
        count++;
      }
      numCols++;
    }  
    fontA = loadFont("CourierNew36.vlw");
    textFont(fontA, 10);
  }
  
  public void draw() 
  {
    for(int i=0;i<num;i++)
    {
      // Hover state is cleared and re-evaluated every frame, while selected boxes in state 2 keep
      // their state.
      if (boxes[i].getState() == 1)  
        boxes[i].setState(0);
      if (boxes[i].mouseOver(mouseX, mouseY) && boxes[i].getState() != 2)
        boxes[i].setState(1);
     boxes[i].display(); 
    }
    
    // Mark the equal-tempered steps of the octave
    float step = 1;
    // Draws tet lines at x = (2^(i/tet) - 1)*width; with tet 2 they fall at 0 and about 265.
    for (int i=0; i<tet; i++){
      strokeWeight(2);
      line((step-1)*width,0,(step-1)*width,height-50);
      step *= pow(2,1.0f/tet);
    }
    strokeWeight(0);
  }
  
  public void mousePressed()
  {
    for(int i=0;i<num;i++)
    {
      if (boxes[i].mouseOver(mouseX, mouseY))
      {
        switch(boxes[i].getState()) 
        {
            // Both unselected and hovered boxes become selected and add their value.
            case 0:
              boxes[i].setState(2);
              ratios.add(boxes[i].getValue());
              break;
            case 1:
              boxes[i].setState(2);
              ratios.add(boxes[i].getValue());
              break;
            case 2:
              boxes[i].setState(0);
              // indexOf matches by value, so this removes the first equal entry, which may belong
              // to another box with the same ratio; the list's contents are the same either way.
              ratios.remove(ratios.indexOf(boxes[i].getValue()));
              break;
        }
      }
    }
  }
  
  public void keyPressed() {
    switch(key) {
      case('r'):
            // Clears the bottom strip so new text is not drawn over old.
            noStroke();
            fill(128);
            rect(0,height-60,width,60);
            
            println(ratios);
            Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            // This string also serves as the output file name.
            String dateString = str(year())+"_"+str(month())+"_"+str(day())+"_"+str(hour())+"_"+str(minute())+"_"+str(second());
            println(dateString);
            
            // A one-element array because saveStrings writes an array of lines; the list is joined
            // as [a,b,c].
            String ratiosString[] = {"["};
            for(int i=0;i<ratios.size();i++)
            {
                ratiosString[0] = ratiosString[0] + ratios.get(i).toString();
                if(i<ratios.size()-1)
                    ratiosString[0] = ratiosString[0] + ",";
            }
            ratiosString[0] = ratiosString[0] + "]";
            println(ratiosString);
            fill(0);
            text(ratiosString[0],8,height-20);
            saveStrings(dateString, ratiosString);
      break;
      case('c'):
            // Drops all stored ratios and deselects every box, keeping the list and the box states
            // consistent.
            ratios = new ArrayList(); 
            for(int i=0;i<num;i++)
            {
              boxes[i].setState(0);
            }
      break;
     case('+'):
        noStroke();
        fill(128);
        rect(0,height-60,width,60);
        tet += 1;
        fill(0);
        text(tet,0,height-40);
      break;
     case('-'):
        noStroke();
        fill(128);
        rect(0,height-60,width,60);
        // Resets to the starting division rather than decreasing by one.
        tet = 2.0f;
        fill(0);
        text(tet,0,height-40);
      break;
    }
  }
  
  // A Custom Box Class
  class Box
  {
    int x;
    int y;
    int w;
    int h;
    int state;
    float value;
  
    // Create a Box object
    Box(int tempX, int tempY, int tempW, int tempH, int tempState, float tempVal) {
      x = tempX;
      y = tempY;
      w = tempW;
      h = tempH;
      state = tempState;
      value = tempVal;
    }
    
    // Draw Box
    public void display() {
      rectMode(CORNER);
      stroke(0);
      // State 0 is drawn white, 1 (hovered) light green, and 2 (selected) green.
      switch(state) {
      case 0: 
        fill(255);
        break;
      case 1: 
        fill(196,255,196);
        break;
      case 2: 
        fill(0,255,0);
        break;
      }
      rect(x, y, w, h);
    }
    
    // Toggle state when pressed
    public void click() {
      // Alternates between 0 and 1; a box in state 2 goes to 1.
      state++;
      state %= 2;
    }
    
    public float getValue() { return value; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getW() { return w; }
    public int getH() { return h; }
    public int getState() { return state; }
    public void setState(int s) { state = s; }
  
    public boolean mouseOver(int mx, int my) 
    {
      // Strict comparisons, so points on the border count as outside.
      if (getX() < mx && mx < getX() + getW()) 
      {
        if( getY() < my && my < getY() + getH())
          return true;
        else
          return false;
      }
      return false;
    }

  }
  
  class Textfield
  {
    int x;
    int y;
    int w;
    int h;
    int state;
    String value;
    
    Textfield(int tempX, int tempY, int tempW, int tempH, int tempState, String tempVal) {
      x = tempX;
      y = tempY;
      w = tempW;
      h = tempH;
      state = tempState;
      value = tempVal;
    }
    
    // Draw text field
    public void display() {
      // Sets the font size to 14, which stays in effect for later text calls.
      textFont(fontA,14);
      rectMode(CORNER);
      stroke(0);
      switch(state) {
      case 0: 
        fill(255);
        break;
      case 1: 
        fill(196,255,196);
        break;
      case 2: 
        fill(0,255,0);
        break;
      }
      rect(x, y, w, h);
      fill(0);
      text(value, x, y, w, h); // Text wraps within text box
    }
    
    public void click() {
      state++;
      state %= 1;
    }
    
    public void keyPressed() {

    }
    
    public String getValue() { return value; }
    public void setValue(String val) { value = val; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getW() { return w; }
    public int getH() { return h; }
    public int getState() { return state; }
    public void setState(int s) { state = s; }
  
    public boolean mouseOver(int mx, int my) 
    {
      if (getX() < mx && mx < getX() + getW()) 
      {
        if( getY() < my && my < getY() + getH())
          return true;
        else
          return false;
      }
      return false;
    }

  }
  
  static public void main(String args[]) {
    // Starts the sketch by its class name with a grey window background.
    PApplet.main(new String[] { "--bgcolor=#c0c0c0", "scale_calc" });
  }
}
