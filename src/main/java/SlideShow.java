/*
 * An applet that cycles through images named by HTML parameters, replacing each with the next
 * through a striped wipe. init reads the parameters, loads every image and sets the strip geometry
 * for the first transition. start launches a thread whose run loop requests a repaint every delay
 * milliseconds, and each paint draws one frame into an off-screen buffer. frameCount carries the
 * cycle between paints: pausestep still frames, then frames wipe frames, then the next image takes
 * over with freshly reset geometry.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class SlideShow extends Applet implements Runnable {
	Thread animation;	// the wipe animation thread
	int xsize, ysize;	// the size of the applet on the web page
	Graphics backGC;	// the general off-screen graphics context
	Graphics nextClips[];	// clip area graphics contexts for incoming image
	Graphics currentClips[];// clip area graphics contexts for outgoing image
	Image backBuffer;	// off-screen image bufer
	Image imgs[];		// the array of images to display
	int imageCount;		// the number of images to display
	int currentIndex;	// the index of the current image.
				// next image is this index, plus one.	
	int frameCount;		// the number of the current frame

	public void init() {
		// set variables based on HTML parameters
		String host = getDocumentBase().getHost();
		xsize = size().width;
		ysize = size().height;
		// Probes Image1, Image2 and so on until one is missing; with Image1 to Image3 present the
		// loop stops at 4, and the decrement leaves the count, 3.
		do			// Determine how many images to display
	    		imageCount = imageCount + 1;
	    		while (getParameter("Image"+ imageCount) != null);
			imageCount--;
		String frames_param = getParameter("frames");
			if (frames_param != null)
	    			frames = Integer.parseInt(frames_param);
		String x_param = getParameter("ximages");
			if (x_param != null)
	    			ximages = Integer.parseInt(x_param);
		String y_param = getParameter("yimages");
			if (y_param != null)
	    			yimages = Integer.parseInt(y_param);
		String delay_param = getParameter("Delay");
			if (delay_param != null)
	    			delay = Integer.parseInt(delay_param);
		String pause_param = getParameter("pausestep");
			if (pause_param != null)
	    			pausestep = Integer.parseInt(pause_param);
		// movetype(i+1) is stored at i, so each image's wipe type governs the transition out of
		// that image; an absent one wipes horizontally.
		wipetype = new String[imageCount];
			for (int iIndex = 0; iIndex < imageCount; iIndex++)
			{
			wipetype[iIndex] = getParameter("movetype"+(iIndex+1));
			if (wipetype[iIndex] == null)
				wipetype[iIndex] = "horizontal";
			}	
	
		imgs = new Image[imageCount];
			MediaTracker tracker = new MediaTracker(this);
		for (int iIndex = 0; iIndex < imageCount; iIndex++)
		{
			imgs[iIndex] = getImage(getCodeBase(),
				getParameter("Image"+ (iIndex+1)));
			tracker.addImage(imgs[iIndex], 1);	
		}
		// Blocks until every image has loaded, so paint never draws a partial image; an
		// interruption just continues.
		try { tracker.waitForAll(); }
	  	catch (InterruptedException e) {}
	  	if (tracker.isErrorAny())
	    	showStatus("error");
	  	else if (tracker.checkAll())  
		showStatus("images successfully loaded");

		music = getAudioClip(getCodeBase(), getParameter("sound"));
		 // A horizontal wipe splits the width into ximages strips; with xsize 400, ximages 2 and
		 // frames 10, each strip is 200 wide and its incoming part grows 20 per frame.
		 if ( wipetype[0].equalsIgnoreCase("horizontal"))
		   {
		   width = xsize / ximages;          
	  	   height = ysize;  
	           width_inc = width / frames;       
	           img2_width = 0;                        
	           img2_height = ysize;                   
		   }       
		   else if( wipetype[0].equalsIgnoreCase("vertical")) 
		   {
			height = ysize / yimages; 
			width = xsize;            
			height_inc = height / frames; 
			img2_width = xsize; 
			img2_height = 0;              
	 	   }
	}
	public void start() {
		if (animation == null) {
	    		animation = new Thread(this);
	    		animation.start();
	  	}
	}
	public void stop() {
		// Clearing the field ends run's loop at its next check, and lets start create a fresh
		// thread later.
		animation = null;
		if (music != null)
		music.stop();
	}
	/**
	 * Skips the default background clear, since paint covers the whole area.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	public void paint(Graphics g) {
		backBuffer = createImage(xsize,ysize);
		backGC = backBuffer.getGraphics();
		// During the first pausestep frames of a cycle, only the current image is shown.
		if (frameCount < pausestep)
		backGC.drawImage(imgs[currentIndex], 0, 0, this);
		else if ( wipetype[currentIndex].equalsIgnoreCase("horizontal"))
		{
	        nextClips = new Graphics[ximages];    
	       	currentClips = new Graphics[ximages];  
		 // In strip i, the first img2_width pixels from i*width show the next image, wrapping to
		 // image 0 by modulo, and the rest shows the current one; both are scaled to the applet
		 // size so the strips line up.
		 for (int i = 0; i < ximages; i++) {   	    	
		     	nextClips[i] = backGC.create(); 
			nextClips[i].clipRect(i*width, 0, img2_width, img2_height);
		     	nextClips[i].drawImage(imgs[(currentIndex+1)%imageCount],0,0,xsize,ysize,this); 
			nextClips[i].dispose(); 
	 	    	currentClips[i] = backGC.create(); 
			currentClips[i].clipRect(i*width+img2_width, 0,width-img2_width, img2_height);
		        currentClips[i].drawImage(imgs[currentIndex],0,0,xsize,ysize,this); 
			currentClips[i].dispose(); 
		 }
		} 
	 	else if( wipetype[currentIndex].equalsIgnoreCase("vertical"))
		{
		   
		// Same scheme with horizontal bands of height, the incoming image growing downward from
		// i*height.
		nextClips = new Graphics[yimages];    
	       	currentClips = new Graphics[yimages];    	    	
		 for (int i = 0; i < yimages; i++) {   	    	
		     	nextClips[i] = backGC.create();
                      	nextClips[i].clipRect(0,i*height, img2_width, img2_height);
                     	nextClips[i].drawImage(imgs[(currentIndex+1)%imageCount],0,0,xsize,ysize,this);
                    	nextClips[i].dispose(); 
                      	currentClips[i] = backGC.create();
                      	currentClips[i].clipRect(0,i*height+img2_height,width, height-img2_height);
                      	currentClips[i].drawImage(imgs[currentIndex],0,0,xsize,ysize,this);
                    	currentClips[i].dispose();
		 	}
		} 
	       	g.drawImage(backBuffer, 0, 0, this);
		backGC.dispose();
	       	// Growth follows drawing; with pausestep 2 and frames 10, paints at frameCount 2 to 11
	       	// draw incoming widths 0 to 180, then the reset below shows the next image whole.
	       	frameCount++;
		if (frameCount>pausestep && frameCount < frames+pausestep)
		{
		 if( wipetype[currentIndex].equalsIgnoreCase("horizontal"))
		   img2_width += width_inc;
		 else if ( wipetype[currentIndex].equalsIgnoreCase("vertical"))
		   img2_height += height_inc;
		 } 
		// Advances to the next image, wrapping to 0, and resets the geometry from that image's own
		// wipe type, as init does for the first.
		if (frameCount==frames+pausestep) 	{
	    	frameCount = 0;
	    	currentIndex++;
	   	if (currentIndex == imageCount)
	      	currentIndex = 0;
	   	if( wipetype[currentIndex].equalsIgnoreCase("horizontal"))
	   	{
		width = xsize / ximages;          
	  	height = ysize;  
	        width_inc = width / frames;       
	        img2_width = 0;                        
	        img2_height = ysize;                   
	   	}                 
	   	else if( wipetype[currentIndex].equalsIgnoreCase("vertical")) 
	   	{   
		height = ysize / yimages; 
		width = xsize;            
		height_inc = height / frames; 
		img2_width = xsize; 
		img2_height = 0;              
	   	}  
		}
	 }  
	public void run() {
		if (music != null)
		music.loop();
		while (animation != null) {
	    	long time = System.currentTimeMillis();
	    	// Aims for one repaint per delay milliseconds; Math.max keeps the sleep from going
	    	// negative.
	    	try { Thread.sleep(Math.max(0,(time + delay) -
		System.currentTimeMillis()));}
	    	catch (InterruptedException e) {}
	    	repaint();
		}
	}
	int width;
	int height;
	int img2_width;
	int img2_height;
	int width_inc; 
	int height_inc;
	String wipetype[];
	AudioClip music;
	/**
	 * Defaults used when the matching HTML parameters are absent.
	 */
	int delay = 100, frames = 10, ximages = 2, yimages = 2, pausestep = 2;
}
