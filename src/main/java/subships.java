/*
 * Animates a 32x32 sprite ship drifting over a field of horizontally scrolling stars, drawn
 * off-screen and copied to the applet each frame. init reads the speed, ship and stars parameters,
 * loads one sprite sheet, cuts it into 40 frame images and places the stars; start launches a
 * thread whose run loop calls repaint at a fixed rate until stop clears the thread field. Each
 * paint clears the back buffer, lets doStars and doShip draw into it through the shared backGC,
 * then copies the buffer to the screen. Ship position, frame and hold count persist in fields
 * between frames.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class subships extends Applet implements Runnable
{
    Thread animationThread;   
       
    int xsize,ysize; //Number of pixels
    int xcenter, ycenter;
    
    /**
     * Frames left to pause at an edge; while above zero the ship stays still and only its frame
     * advances.
     */
    int holdCounter;

    int delay=80; // In milliseconds
    
    int numStars = 64;
    /**
     * Scheduled time of the next frame, advanced by delay on each pass of run.
     */
    long appTime;
             
    int starX[];
    int starY[]; 
    /**
     * Per-star horizontal step in pixels, 1 to 8, which also sets that star's brightness.
     */
    int starincX[];
    Graphics backGC;
    Image backBuffer;  
    
    int numShipTypes=6;
    int framesPerType=40;    
    int framesPerLine=10;  
	
	/**
	 * Frames cut from the sprite sheet, indexed by shipFrame.
	 */
	Image ships[]=new Image[framesPerType];
    
    int shipSizeX=32;
    int shipSizeY=32;
    
    int shipType;    
    
    int shipX;
    int shipY;
    int shipFrame;
    /**
     * Pixels moved per frame; negative moves left, and zero keeps the ship in place while its
     * frames cycle.
     */
    int shipSpeed;
     
    public void stop()
    {
        animationThread = null;
    }

    public void paint(Graphics screenGC)
    {        
        backGC.setColor(Color.black);
        backGC.fillRect(0,0,xsize,ysize);
        
        doStars(screenGC);
        doShip(screenGC);
        
        screenGC.drawImage(backBuffer,0,0,this);
    }
    
    /**
     * Calls paint directly so the applet is not cleared before each frame; the back buffer covers
     * the whole area anyway.
     */
    public void update(Graphics gc)
    {
        paint(gc);
    }
    
    public void start()
    {
        // Prevents a second thread if start is called while one is already running.
        if(animationThread==null)
        {
            appTime=System.currentTimeMillis();
            animationThread=new Thread(this);
            animationThread.start();
            
        }
    }
    
    public String getAppletInfo()
    {
        return "Name: subships\r\n" +
               "Author: Sam Rivera, Example Studios\r\n" +
               "\r\n"+
               "Created with Microsoft Visual J++ Version 1.0\r\n" +
               "";
    }
    
    /**
     * Moves the ship by shipSpeed and reverses it at either edge, then holds 20 frames while the
     * frame index keeps advancing. Example: moving right from frame 10, the hold at the right edge
     * lands on frame 30, the leftward start frame used by init; the hold at the left edge gives 50
     * % 40 = 10 again.
     */
    public void doShip(Graphics gc)
    {
         // animating ship   
                if(holdCounter==0)
                {     
					// only move if there is a speed, otherwise keep cycling frames
					if(shipSpeed<0)
					{
						shipX+=shipSpeed;
		                if(shipX<0)
        		        {
                			// Clamp to the edge before reversing so the next move starts inside
                			// the area.
                			shipX=0;
		                	shipSpeed=0-shipSpeed;
		                	holdCounter=20;	                
        		        }						
					}
					else if (shipSpeed>0)
					{
		                shipX+=shipSpeed;						
        		        // The right limit is xsize minus the sprite width, e.g. 288 on a
        		        // 320-pixel-wide applet.
        		        if(shipX>(xsize-shipSizeX))
                		{
							shipX=xsize-shipSizeX;                
                			shipSpeed=0-shipSpeed;
                			holdCounter=20;	                      
		                }     			
					}
					else
					{
					   shipFrame=(++shipFrame) % framesPerType;    					
					}														
                }
                else
                {
                    shipFrame=(++shipFrame) % framesPerType;    
                   holdCounter--;
                }
                
                // Draws into the back buffer, not the passed Graphics; paint copies the buffer out
                // afterwards.
                backGC.drawImage(ships[shipFrame], shipX, shipY,this);                    
    }
       
    public void doStars(Graphics gc)
    {
        for(int i=0;i<numStars;i++)
        {
            int xpos,ypos,brightness;
            
            xpos=starX[i];
            ypos=starY[i];
            
            brightness=127;
            
            // Adds 16 per pixel of step: a star moving 8 pixels gets 127+128 = 255, the top of a
            // Color channel, and one moving 1 gets 143.
            for(int t=starincX[i];t>0;t--)
                 brightness+=16;
            
            backGC.setColor(new Color(brightness,brightness,brightness));
            backGC.drawLine(xpos,ypos,xpos,ypos);
            
            xpos+=starincX[i];
            // Wraps by subtracting the width, e.g. 318+5 on a 320-wide area becomes 3; starY never
            // changes, so stars move only horizontally.
            if(xpos>xsize)
                 xpos-=xsize;
                                            
            starX[i]=xpos;
        }
    } 
    
    public void run()
    {        
        // The loop ends once stop sets animationThread to null, after the current pass finishes.
        while(animationThread!=null)
        {            
            try
            {    
                // Advancing appTime by delay, rather than from the current time, keeps the average
                // period at delay; a late frame gets a sleep clamped to zero so the loop catches
                // up.
                appTime+=delay;
                Thread.sleep(Math.max(0,appTime-System.currentTimeMillis()));                                
            }
            catch(InterruptedException e){}
            
            repaint();          
        }        
    }  
        
    public void init()
    {
        String param;
        
        xsize=size().width;
        ysize=size().height;
                 
        xcenter=xsize/2;
        ycenter=ysize/2;
        
        // Centres the ship vertically; its y never changes afterwards.
        shipY=ycenter-(shipSizeY/2);
        
        if((param=getParameter("speed"))!=null)
             shipSpeed=Integer.parseInt(param);	

	    // Start depends on direction: centred at frame 0 when still, at the right edge with frame
	    // 30 moving left, at the left edge with frame 10 moving right.
	    if(shipSpeed==0)
	    {
		    shipX=xcenter-(shipSizeX/2);
		    shipFrame=0;
	    }
	    else
	    {	
		    if(shipSpeed<0)
		    {
			    shipX=xsize-shipSizeX;
			    shipFrame=30;
		    }                     
		    else
		    {	
			    shipX=0;
			    shipFrame=10;
		    }
	    }
			
		// Created before the sprite loop, which draws each frame into backGC.
		backBuffer=this.createImage(xsize,ysize);
		backGC=backBuffer.getGraphics();
		
		int shipnum=0;
		
		showStatus("Loading Images...");		  
        
        MediaTracker t=new MediaTracker(this);
        
        if((param=getParameter("ship"))!=null)
             shipnum=Integer.parseInt(param);

        // Loads the sheet images/<ship>.gif relative to the applet's code base, using 0 when the
        // parameter is absent.
        Image imageseq=getImage(getCodeBase(),"images/"+shipnum+".gif");
                  
        t.addImage(imageseq,0);
        
        try
        {
            // Blocks until the sheet is loaded; an interruption or any load error ends the
            // process.
            t.waitForAll();
        }
        catch(InterruptedException e)
        {
            showStatus("The loading process was interrupted.");
            System.exit(1);
        }
        
        if (t.isErrorAny()) 
        {
            System.out.println("Not all images have been successfully "
                                + "loaded.");
            Object errors[]=t.getErrorsAny();
            for(int x=0;x<errors.length;x++)
                System.out.println(errors[x]);
                           
            System.exit(1);
        } 
        else 
        {
            System.out.println("All images have been successfully loaded");
        }	           
        
        // cut the sprite sheet into individual frames
        for(int f=0;f<framesPerType;f++)
        {
            int[] frame = new int[shipSizeX * shipSizeY];

            // Frames sit ten per row, 32 pixels apart: frame 23 comes from column 3, row 2, so
            // x=96, y=64; the scansize of shipSizeX packs each frame row by row into frame.
            PixelGrabber pg=new PixelGrabber(imageseq,
                                            (f%framesPerLine)*shipSizeX,
                                            (f/framesPerLine)*shipSizeY,
                                            shipSizeX,shipSizeY,
                                            frame,0,shipSizeX);
            try 
            {
                pg.grabPixels();
            }
            catch(InterruptedException e) {}
            
            ships[f] = createImage(new MemoryImageSource(shipSizeX, 
                                                         shipSizeY,
                                                         frame,0,shipSizeX));                                                                  
            backGC.drawImage(ships[f], 0, 0,this);
        }            
      
                        
        // Read before the arrays are sized, since doStars loops up to numStars.
        if((param=getParameter("stars"))!=null)
             numStars=Integer.parseInt(param);
        
        starX=new int[numStars];
        starY=new int[numStars];
        starincX=new int[numStars];
                
        for(int i=0;i<numStars;i++)
        {
            starX[i]=(int)(Math.random()*xsize);
            starY[i]=(int)(Math.random()*ysize);
            
            // Math.random()*8 truncates to 0..7, so adding 1 gives a step of 1 to 8.
            starincX[i]=(int)(Math.random()*8)+1;
        }
    }  
}
