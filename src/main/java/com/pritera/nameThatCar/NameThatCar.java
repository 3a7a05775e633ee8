/*
 * Runs a car-naming quiz: each round picks a car not yet used, loads its picture, cuts it into a
 * square grid of tiles that fade in over time or when touched, and offers four names as buttons.
 * The inner Panel owns a game thread that calls updatePhysics and then onDraw about every 30 ms
 * while holding the SurfaceHolder lock. Touch events arrive on the UI thread and change the same
 * fields; their call to newCar takes that same lock. onResume and onPause start and stop the
 * thread through Panel.resume and Panel.pause. When MyApp.pro is false, the last 50 names are left
 * out, a banner is laid over the panel, and an interstitial is loaded and shown from time to time.
 */
package com.pritera.nameThatCar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Random;

public class NameThatCar extends Activity {
    
	/**
	 * Run state shared with Panel; updatePhysics puts it back to 0, 0 and 3 lives when
	 * MyApp.restart is set.
	 */
	private int score = 0;
    private int level = 0;
    private int lives = 3;
    private int numCars = 0;
    

    /**
     * Index i names the picture loaded from drawable "pic"+i in newCar, so this order must match
     * the drawable numbering.
     */
    public final String[] cars = new String[]{	
    	"Ariel Atom","Aston Martin Vantage","Audi R8","BAC Mono","Bugatti Veyron","Caterham Seven","Ferrari 458",
    	"Ferrari FF","Lamborghini Aventador","Lotus Evora","Lotus Exige","Mclaren MP4-12C","Mercedes SLS","Morgan 3-Wheeler",
    	"Nissan GT-R","Noble M600","Pagani Zonda","Pagani Huayra","Porsche Cayman","Porsche 911","Radical SR3",
    	"Aston Martin DB9","Aston Martin Virage","Ferrari 599","KTM X-BOW","Lamborghini Gallardo","Lotus Elise","Subaru WRX STI","Vauxhall VXR8",
    	"Maserati Granturismo","Mitsubishi Evo"," Vauxhall Maloo","AUDI TT"," Audi A5","Bentley Continental GT",
    	"Hyundai Coupe","Jaguar XK","Mercedes C-Class Coupe","Mini Coupe","Nissan 370Z","Peugeot RCZ","Subaru BRZ",
    	"Toyota GT86","VW Scirocco","Infinity G","BMW 6 Series","BMW Z4","BMW Z1","Ferrari California","Mazda MX5",
    	"Mercedes SLK","Mercedes SL","Porsche Boxster","Fiat 500","Lexus IS 250C","Morgan Aero 8","Smart Roadster",
    	"Aston Martin Cygnet","Citroen C1","Fiat Panda","Ford Ka","Hyundai I10","Kia Picanto","Renault Twingo","Skoda Citogo",
    	"Toyota IQ","Volkswagen UP","Chevrolet Spark","Peugeot 107","Nissan Pixo","Suzuki Alto","Alfa Romeo 8C","Alfa Romeo Mito",
    	"Audi A1","Chevrolet Aveo","Chrysler Ypsilon","Citroen DS3","Fiat Punto","Ford Fiesta","Honda Jazz/Fit","Kia Rio",
    	"Mazda 2","Renault Twisy","Renault Clio","Toyota Yaris","Vauxhall Corsa","Volkswagen Golf","Alfa Romeo Giulietta",
    	"Chrysler Delta","Fiat X19","Ford Focus","Honda Civic","Nissan Juke","Nissan QashQai","Renault Megan","Volvo V40",
    	"MG 6","Mitsubishi ASX","Toyota Auris","Volkswagen Beetle","Toyota Highlander","GMC Sierra","Ford Explorer",
    	"Toyota Tacoma","Jeep Grand Cherokee","Honda Odyssey","Jeep Wrangler","Chevy Malibu","Nissan Rogue","Chevy Cruze",
    	"Toyota RAV4","Toyota Prius","Hyundai Elantra","Chevy Equinox","Honda CRV","Hyundai Sonata","Ford Escape","Ford Fusion",
    	"Toyota Corolla","Dodge Ram","Nissan Altima Coupe","Honda Accord","Chevy Silverado","Toyota Camry","Ford F-Series",
    	"Ford Edge","Dodge Grand Caravan","Toyota Sienna","Honda Pilot","Mazda 3","Subaru Outback","Chevrolet Traverse",
    	"Chevrolet Camaro","Nissan Versa","BMW 3-Series","Kia Forte","GMC Terrain","Toyota Tundra","Lexus RX","GMC Acadia",
    	"Ford Mustang","Dodge Charger","Kia Optima","Chevrolet HHR","Ford Taurus","Mercedes-Benz E-Class","Jeep Liberty","Dodge Avenger",
    	"Ford Crown Victoria","Ford Ranger","Mercedes-Benz C-Class","Buick LaCrosse","Jeep Patriot","Buick Enclave","Dodge Journey",
    	"Cadillac CTS","Nissan Maxima","Cadillac SRX","Kia Sportage","Nissan Murano","Dodge Durango","Hyundai Tucson","Nissan Frontier",
    	"Acura MDX","Buick Regal","Toyota 4Runner","Dodge Caliber","Dodge Challenger","Audi A4","Ford Expedition","Chevrolet Suburban",
    	"Toyota Venza","Lexus ES","Chevrolet Colorado","Audi Q3","Range Rover Evoque","AC Cobra","Jaguar E-Type","Pontiac Solstice",
    	"Chevrolet Chevelle","Ford Torino","Dodge Dart Swinger","Plymouth Cuda","Pontiac GTO","Ford Thunderbird","Plymouth Fury","Dodge Viper",
    	"Ford GT40","DeLorean DMC-12","Ford Falcon","Mercury Monterey","Chevrolet Impala","Cadillac Miller-Meteo","Ferrari 308",
    	"GMC Vandura","Hummer","Pontiac Trans Am","Aston Martin DB5","Lotus Espirit","The Batmobile","Ferrari Dino","Ferrari Testarossa",
    	"Porsche GT","Lancia Stratos","Lancia Beta Spyder","Nissan 200 SX","Toyota MR2","AMC Pacer","Ford Country Squire LTD","Dodge Monaco",
    	"Ford Deluxe","Porsche 928","Buick Skylark"," Alfa Romeo Spider","Ford Deuce Coupe","Ford Bronco XLT","Maybach Exelero","Shelby SSC Aero Ultimate",
    	"Koenigsegg CCR","Bugatti Atlantic","Tucker Torpedo","Chevrolet Corvette Stingray","Alfa Romeo 33 Stradale","BMW M1","Acura NSX",
    	"Lamborghini Countach","Volvo 480","Audi Quattro","Datsun 280Z","Renault Alpine GTA","Nissan Skyline","Porsche 959","Rolls-Royce Phantom",
    	"Toyota 2000GT","Toyota Surpa","McLaren F1","Jeep Willys","Austin Healey","Citroen DS","Porsche 356","Daihatsu Copen","Land Rover Defender",
    	"Lamborghini Miura","Ferrari Enzo","Lamborghini LM002","Jaguar XJ220","Ford Model T","Porsche 550 Spyder","Lamborghini 350GT","Maserati Merak",
    	"Lamborghini Murcielago","Pontiac Bonneville","VW Beach Buggy","Citroen DS5","Fisker Karma","Honda CR-Z","Nissan Leaf","Peugeot 3008","Porsche Panamera"
    	,"Renault Zoe","Opel Ampera","Volvo XC90","Chevrolet Volt","Citroen C-Zero","Peugeot iON","Mitsubishi I-Miev","Porsche Cayenne","Audi Q7","Land Rover Discovery",
    	"BMW X6","Ferrari F12","Ford B-Max","Jaguar F Type","Chrysler 300C","Mini Clubman","Mini Paceman","Peugeot 508 SW","Bentley Mulsanne","Chevrolet Orlando",
    	"Chrysler Grand Voyager","Citroen C3 Picasso","Mazda 5","Mercedes R class","Seat Ibiza Coupra","Seat Alhambra","Tata Nano","Volkswagen Touran","Peugeot Bipper Teepee",
    	"Hyundai i800","Fiat Qubo","Fiat Doblo","Peugeot 205 GTI","Ssangyong Rodius","Volkswagen Caddy Maxi","Skoda Roomster","Skoda Yeti","Ford Kuga","Kia Sportage","Subaru XV",
    	"Chevrolet Captiva"};   
    /**
     * One flag per name, set when that car becomes a round's picture; only the first numCars
     * entries are used or cleared.
     */
    private boolean[] picked = new boolean[cars.length];
  
    private Panel _panel;
    private Bitmap buttImage;
    private Bitmap selImage;
    private Bitmap backImage;
    private Bitmap tickImage;
    private Bitmap crossImage;
    private Bitmap arrowImage;
    private Bitmap planeImage;
    RelativeLayout rl;
    MyApp myapp;
    private InterstitialAd interstitial;
    private AdView ad;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // rand.nextInt(numCars) is the only way a car is picked, so a smaller numCars keeps the
        // tail of the array out of play.
        numCars = cars.length;
        if(!MyApp.pro)
        	numCars = cars.length-50;	//leave out the last 50 cars
        
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			
		// Lets the hardware volume keys adjust the media stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
	    // Decoded once here and drawn every frame by onDraw onto the 480x800 frame.
	    backImage = BitmapFactory.decodeResource(getResources(), R.drawable.back);
	    buttImage = BitmapFactory.decodeResource(getResources(), R.drawable.butt);		
	    selImage = BitmapFactory.decodeResource(getResources(), R.drawable.selbutt);		
	    tickImage = BitmapFactory.decodeResource(getResources(), R.drawable.tick1);
	    crossImage = BitmapFactory.decodeResource(getResources(), R.drawable.cross1);
	    arrowImage = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
	    planeImage = BitmapFactory.decodeResource(getResources(), R.drawable.plane);
	    
	    // The interstitial is made before the Panel, whose constructor already calls newCar.
	    if(!MyApp.pro)
	    	interstitial = new InterstitialAd(this);
	    _panel = new Panel(this);
		// RelativeLayout stacks children in the order they are added, so the banner added later
		// sits over the panel.
		rl = new RelativeLayout(this);
		rl.addView(_panel);
		
		if(!MyApp.pro){						// show adverts if not pro
			ad = new AdView(this);
			ad.setAdSize(AdSize.SMART_BANNER);
			ad.setAdUnitId("");
			ad.setAdListener(new AdListener(){
			    @Override
			    public void onAdLoaded() 
			    {
			        // Hiding and then showing the banner makes the view lay itself out again once
			        // it has an ad.
			        ad.setVisibility(View.GONE);
			        ad.setVisibility(View.VISIBLE);
			    }
	        }); 
	        ad.loadAd(new AdRequest.Builder().build());
	        
			rl.addView(ad);
			
			  interstitial.setAdUnitId("");
			  interstitial.setAdListener(new AdListener() {
				    @Override
				    public void onAdClosed() {
				          // Loads a new ad after each close so that isLoaded can be true again the
				          // next time showInterstitial runs.
				          interstitial.loadAd(new AdRequest.Builder().build());
				    }
				});
			  interstitial.loadAd(new AdRequest.Builder().build());
		}
		setContentView(rl);
    }
    
    @Override
    protected void onResume() {
    // Ideally a game should implement onResume() and onPause()
    // to take appropriate action when the activity looses focus
       super.onResume();
       _panel.resume();
    }

    /** Detect user pressing the PHYSICAL button. */
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
    	// REORDER_TO_FRONT brings an existing Intro instance forward rather than stacking a new
    	// one; the event still reaches super, so Back's default handling runs as well.
    	if (KeyEvent.KEYCODE_BACK == keyCode)
    	{    		    		
    		Intent intent = new Intent(getApplicationContext(), Intro.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		//go back to same activity
    		startActivity(intent);
    	}
		return super.onKeyDown(keyCode, event);
    }
    

    @Override
    protected void onPause() {
    // Ideally a game should implement onResume() and onPause()
    // to take appropriate action when the activity looses focus
       super.onPause();
       _panel.pause();
    }
 
    /**
     * Called by newCar once every playable car has been picked, so picking can start over.
     */
    public void resetPicked(){
		for(int i=0;i<numCars;i++)
	    	picked[i]= false;
    }
       
    /**
     * The SurfaceHolder callbacks do nothing; the thread is started and stopped by resume and
     * pause, and run skips frames while the surface is invalid.
     */
    class Panel extends SurfaceView implements Runnable, SurfaceHolder.Callback{ 	
		public static final String PREFS_NAME = "namethatcar";

		/**
		 * One tile: sourceRec is its area in the car picture, destRec its place on the frame,
		 * showit whether it is drawn, and reveal its current fade-in alpha.
		 */
		class bits {
			Rect sourceRec = new Rect();
			Rect destRec = new Rect();
			Rect moveRec = new Rect();
			boolean showit = false;
			int reveal = 0;
			public bits(){}
		}
		
		/**
		 * 8x8 is enough because slices never exceeds 8; tiles are indexed [x][y].
		 */
		private bits[][] _bits = new bits[8][8];
		/**
		 * Top-left corner of the puzzle, in frame coordinates.
		 */
		private int puzzX = 10;
		private int puzzY = 80;
		private int slices = 8;
		int cellWidth =1;
		int cellHeight = 1;
		Random rand = new Random();
		Calendar c = Calendar.getInstance();
		/**
		 * Frame size divided by screen size; touch coordinates are multiplied by these. For a
		 * 1080-pixel-wide screen, scaleX = 480/1080 ≈ 0.444, so a touch at x 540 maps to frame x
		 * 240.
		 */
		float scaleX;		//scaling to game width
	    float scaleY;
	    private Rect sourceRec = new Rect();
	    private Rect puzzRec = new Rect();
		private int whichCar;
		/**
		 * Indexes into cars for the four buttons; answer is the slot whose name matches the
		 * round's car.
		 */
		private int[] choices= new int[4];
		private Paint paint1 = new Paint();
	    private Paint paint = new Paint();
	    private Bitmap sourcePic;
	    /**
	     * Baseline of the first button's text; each later button is guessYsize lower, giving 575,
	     * 645, 715 and 785.
	     */
	    private int guessY = 575;
	    private int guessYsize = 70;
	    int puzzTime;
	    int startTime;
	    /**
	     * -1 until the player picks a slot; any other value stops tile reveals and starts the
	     * guessPause countdown.
	     */
	    private int guessed = -1;
	    private Bitmap frame;
	    private Rect fromrec = new Rect();
	    private Rect torec = new Rect();
	    private Canvas canvas1;
	    private int tileX;
	    private int tileY;
		/**
		 * Bonus for the current round: it starts at 100, drops over time and on touch reveals, and
		 * moves into score after a correct guess.
		 */
		private int pointsAvail = 0;
		private int frameX;
	    private int frameY;
	    /**
	     * Ticks since the round or the game over started; the game-over touch waits for it to pass
	     * 50.
	     */
	    private int timer= 0;
	    private int carPic = 0;
		private int answer = -1;
	    private int lineColor;
	    private int highLight = -1;
	    /**
	     * Target tick length, about 33 frames a second.
	     */
	    private int millis_per_tick = 30;
	    /**
	     * Ticks left before the next car appears by itself after a guess.
	     */
	    private int guessPause = 0;
	    /**
	     * Counts only tiles revealed by the timer in updatePhysics; tiles revealed by touch are
	     * not counted.
	     */
	    private int squaresVis =0;
	    MediaPlayer mp;
	    /**
	     * Alpha of the "Car N" caption; it starts at 255 and falls by 7 each frame.
	     */
	    private int carNoFade = 0;
	    /**
	     * Kept false while newCar rebuilds the tiles so that onDraw skips them.
	     */
	    private boolean drawReady = false;
	    private int correct = 0;
	    
		SurfaceHolder holder;
		private Thread _thread;
		/**
		 * Written on the UI thread by resume and pause and read by the game thread's loop.
		 */
		volatile boolean running = false;  
		
	 	public Panel(Context c){
			super(c);	    
			// All game coordinates use this fixed 480x800 bitmap; onDraw finally stretches it from
			// fromrec to torec, which covers the screen.
			frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);	  
			
		    fromrec.left=1;
		    fromrec.top=1;
		    fromrec.right=frame.getWidth();
		    fromrec.bottom=frame.getHeight();
		    torec.left=1;
		    torec.top=1;
		   	torec.right=getContext().getResources().getDisplayMetrics().widthPixels;
		   	torec.bottom = getContext().getResources().getDisplayMetrics().heightPixels;
		    
		    scaleX = (float)frame.getWidth()/getContext().getResources().getDisplayMetrics().widthPixels;
	        scaleY = (float)frame.getHeight()/getResources().getDisplayMetrics().heightPixels;
		    	
		    canvas1=new Canvas(frame);
		    paint.setStrokeWidth(3);
		    paint.setTextSize(30);
		    paint1.setTextSize(50);
		    paint1.setColor(Color.GREEN);	 
		    paint1.setAlpha(60);		    
		    
		    // Loads the sound flag and the high score (100 if none is stored) into MyApp; pause
		    // writes them back under the same keys.
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	MyApp.soundOn = settings.getBoolean("sound", true);  
			MyApp.highScore = settings.getInt("hs0", 100);

		    // All 64 tiles are made once; divPuzz reuses them for each round's size.
		    for(int y = 0;y<8;y++){			//set up the bitmaps
		    	for(int x = 0;x<8;x++){
		    		_bits[x][y] = new bits();
		    	}
		    }
		   
		    // Prepares the first round before the thread runs; level goes from 0 to 1.
		    newCar();

			holder = getHolder();
			// Created but not started; resume replaces it with a fresh thread that it starts.
			_thread = new Thread(this);
			setFocusable(true);
		}

	 	/**
	 	 * newCar can run on the game thread, so showing the ad is posted to the UI thread; if no
	 	 * ad has loaded yet, nothing happens.
	 	 */
	 	private void showInterstitial() {
	 		NameThatCar.this.runOnUiThread(new Runnable(){
	 		    @Override
	 		    public void run() {	
		 		    	if(!MyApp.pro){
				            if (interstitial.isLoaded()) {
				                interstitial.show();

				            }
		 		    	}
	 		    }
	 		  });
	 		
		}
	 	
	 	/**
	 	 * 1 = start, 2 = right, 3 = wrong. Each player is released when it finishes playing, or
	 	 * at once when the sound is off.
	 	 */
	 	public void playSound(int playSound){
	 	    try{
	 	    	switch(playSound){
	 	    	case 1:
	 	    		// The sound is found by resource name at run time.
	 	    		mp = MediaPlayer.create(NameThatCar.this, getResources().getIdentifier("raw/start", null, getContext().getPackageName()));
					break;
	 	    	case 2:
					mp = MediaPlayer.create(NameThatCar.this, getResources().getIdentifier("raw/right", null, getContext().getPackageName()));
					break;
	 	    	case 3:
					mp = MediaPlayer.create(NameThatCar.this, getResources().getIdentifier("raw/wrong", null, getContext().getPackageName()));
					break;	
	 	    	}	 	    	
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				    @Override
				    public void onCompletion(MediaPlayer mp) {
				        mp.release();
				    }
				});
				  mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		                @Override
		                public void onPrepared(MediaPlayer mp) {
		                	if(MyApp.soundOn)
		                		mp.start();
		                	else
		                		mp.release();
		                }
		            });
	 	    }catch(Exception e){
	 	    	// A failed create or listener call is only logged, and the round goes on without
	 	    	// sound.
	 	    	e.printStackTrace();
	 	    }
		}
	 	
	 	/**
	 	 * Returns to the Intro screen with the same reorder flag used for Back.
	 	 */
	 	public void gameOver(){
			Intent intent = new Intent(getApplicationContext(), Intro.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		//go back to same activity
			startActivity(intent);
		}
	 	
	 	public void newCar(){

		 	// level still holds the previous round's number here, so on even values there is a
		 	// one-in-three chance of an interstitial.
		 	if((level % 2)==0 && rand.nextInt(3)==1)
		 		showInterstitial();
		 		

		 	
			// Adds the bonus that updatePhysics has not yet moved into score. On the first call
			// answer and guessed are both -1, but pointsAvail is 0, so nothing is added.
			if(answer == guessed  && pointsAvail >0) 
				score+=pointsAvail;
	
			// The timer reset gives the game-over screen 50 ticks before a touch-up can leave it.
			if((lives == 0 || level >30) && answer !=guessed  && !MyApp.gameOver){
					timer = 0;
					MyApp.gameOver = true;
		 			showInterstitial();
			}

			
			// After game over no new round starts, and the last picture and buttons stay on
			// screen.
			if(!MyApp.gameOver){
				drawReady = false;
				level++;
				squaresVis=0;
				answer = -1;
				guessed = -1;
				highLight = -1;
				timer = 0;
				pointsAvail = 100;
				guessPause = 50;
		
				// All flags are cleared once every car has been picked, so the loop below always ends.
				int numPicked = 0;	//make sure we get a car that we havn't picked yet
				for(int i=0;i<numCars;i++)
					if(picked[i])
						numPicked++;
				if(numPicked >= numCars)		//if we have run out of cars start again
					resetPicked();
				do{
					whichCar = rand.nextInt(numCars);
				}while (picked[whichCar]);
				
				carPic = whichCar;
				picked[whichCar] = true;
				
				System.gc();
				// Loads drawable "pic" followed by the car's index in cars.
				sourcePic = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/pic" + carPic , null, getContext().getPackageName() ));
		
				// nextInt(6)+3 gives 3 to 8 slices; levels 1 to 3 instead use 3, 4 and 5.
				slices = rand.nextInt(6)+3;			//the slices 3-8
				if(level < 4)
					slices = level+2;
			
				divPuzz();
				
				boolean ansIn=false;
				// The four choices must carry distinct names, so numCars must be at least 4 or the loop
				// below never ends.
				int gen = rand.nextInt(numCars);
				// The first slot is taken as it is; later slots are checked against it.
				choices[0] = gen;

				// Choices are compared by name, not by index, so two entries with the same text
				// count as the same answer.
				if(cars[gen].equals(cars[carPic])){
					ansIn= true;
					answer = 0;
				}
				
				for(int i=1;i<4;i++){	//make sure we don't have any repeats
					boolean haveIt = false;
	
					// Retries until gen's name differs from every other slot; slots not yet filled
					// still hold last round's indices, so gen must also differ from those.
					while(haveIt == false){
						haveIt = true;
						gen = rand.nextInt(numCars);
						for(int jj =0;jj<4;jj++)
							if(jj != i)
								if(cars[choices[jj]].equals(cars[gen]))
									haveIt = false;
					}
								
					choices[i] = gen;
					if(cars[gen].equals(cars[carPic])){
						ansIn= true;
						answer = i;
					}		
				}
				
				// No choice carries carPic's name here, so overwriting one slot keeps the names
				// distinct.
				if(!ansIn){			//if it didn't get included randomly put it in
					answer = rand.nextInt(4);
					choices[answer]=carPic;
				}
				// Starts the "Car N" caption fading out in onDraw.
				carNoFade = 255;
				drawReady = true;
			}		
		}

	 	/**
	 	 * Example: a 600x400 picture with 4 slices gives 150x100 source tiles and cellWidth
	 	 * (480-20)/4 = 115, so tile (1,2) takes source x 150–300, y 200–300 and is drawn at x
	 	 * 125–240, y 310–425. Integer division drops any leftover pixels at the right and bottom.
	 	 */
	 	public void divPuzz(){			
			int sourcePicsmallWidth = sourcePic.getWidth()/slices;
			int sourcePicsmallHeight = sourcePic.getHeight()/slices;
			cellWidth= (480-(puzzX * 2)) / slices;
			cellHeight= cellWidth;
			
			Rect destRec = new Rect();		//dest rec same size for all tiles
			
			sourceRec.left=1;
			sourceRec.top=1;
			sourceRec.right=sourcePic.getWidth();
			sourceRec.bottom=sourcePic.getHeight();
			
			puzzRec.left= puzzX;			//use these rec to make alignment easy, moving and resizing tiles
			puzzRec.right = puzzX + slices * cellWidth;
			puzzRec.top= puzzY;
			puzzRec.bottom = puzzY + slices * cellHeight;
			
			destRec.left= 1;
			destRec.top=1;
			destRec.right=cellWidth;
			destRec.bottom=cellHeight;
	
			for(int y = 0;y<slices;y++)
				for(int x = 0;x<slices;x++){
					_bits[x][y].sourceRec.left= x * sourcePicsmallWidth;
					_bits[x][y].sourceRec.top= y * sourcePicsmallHeight;
					_bits[x][y].sourceRec.right= (x+1) * sourcePicsmallWidth;
					_bits[x][y].sourceRec.bottom = (y+1) * sourcePicsmallHeight;
					_bits[x][y].destRec.left= puzzX  + cellWidth* x ;
					_bits[x][y].destRec.top = puzzY + cellHeight* y ;
					_bits[x][y].destRec.right= puzzX +  cellWidth * x + cellWidth;
					_bits[x][y].destRec.bottom = puzzY  +  cellHeight * y + cellHeight; 
					// Hides every tile again so that the new round starts blank.
					_bits[x][y].reveal = 0;
					_bits[x][y].showit = false;
				}
		}
	 	
		public void updatePhysics(){
			// The flag is cleared before the reset, so each time it is set the run restarts only
			// once.
			if(MyApp.restart){
				MyApp.restart = false;
				score = 0;
				level = 0;
				correct= 0;				
				lives=3;
				MyApp.gameOver = false;		
				newCar();
			}
			
			// Counts on during game over as well, which the game-over touch-up depends on.
			timer++;
			if(!MyApp.gameOver){			
				if(guessed != -1){			//right or wrong answer given
					guessPause--;
					// After a correct guess the bonus moves into score 2 per tick. With an odd
					// bonus such as 73, it stops at 1, and newCar adds that last point.
					if(answer == guessed && pointsAvail >1){		//add points gradually
						pointsAvail-=2;
						score+=2;
					}
					// guessPause is 100 after a guess, so the next car comes about 3 s later
					// unless a touch comes first.
					if( guessPause < 0 )
						newCar();        
				}else{
					// Every 20 ticks (about 0.6 s) the bonus drops by 1, but it never goes below
					// 50 this way.
					if((timer % 20) == 0){		//subtract points gradually
						 if(pointsAvail>50)
							 pointsAvail --;
					}
					// About half of all ticks try a random tile, and a tile already shown is left
					// alone. From level 20 on, reveals stop once more than half are shown: with 6
					// slices, reveals go on while squaresVis ≤ 18.
					if(rand.nextInt(10) >4){		//reveal some tiles with time
						if(level < 20 || squaresVis <= ((slices*slices)/2)){
							int x = rand.nextInt(slices);
							int y = rand.nextInt(slices);
							if(!_bits[x][y].showit){
								_bits[x][y].showit = true;
								squaresVis++;
							}
						}
					}
				}
			}
		}
	
	    @Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {}
	
	    /**
	     * Each pass locks the canvas, updates and draws under the holder lock, then waits out the
	     * rest of the tick; for example, 12 ms of work is followed by an 18 ms wait. The finally
	     * block posts the canvas even after an exception, and the loop then keeps going.
	     */
	    @Override
	    public void run() {
	        while (running) {
	        	if (holder.getSurface().isValid()) {
		            long startTime = System.currentTimeMillis();
					Canvas c =null;
	                try {
	                	c = holder.lockCanvas(null);
	                    synchronized (holder) {
	                        updatePhysics();
	                        onDraw(c);
	                        long timeTaken = System.currentTimeMillis() - startTime;
	                        if ( timeTaken < millis_per_tick ) {
	                            synchronized (this) {
	                                wait ( millis_per_tick - timeTaken );
	                            }
	                        }
	                    }
	                }catch (Exception e) {
	                		e.printStackTrace();
	                }
	                finally {
	                    if (c != null) 
	                        holder.unlockCanvasAndPost(c);
	                }
	        	}
	        }
    	}
	    
		/**
		 * A Thread cannot be started twice, so each resume makes a new one.
		 */
		public void resume(){
			running= true;
			_thread = new Thread(this);
			_thread.start();
		}

		/**
		 * commit writes the preferences before the method returns, and any error while saving is
		 * ignored. The loop then retries join after each interrupt until the game thread has
		 * ended.
		 */
		public void pause(){
			try{									//save sound setting and high score
				SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE);	
				SharedPreferences.Editor editor = settings.edit();		
				editor.putBoolean("sound", MyApp.soundOn);
				editor.putInt("hs0", MyApp.highScore);
				editor.commit();
			}catch(Exception e){}
			running = false;	
			while(true)	
				try {
					_thread.join();
					return;
				} catch (InterruptedException e) {}
		}
		
	    @Override 
	     public boolean onTouchEvent(MotionEvent event) 
	     {
	        try{ 
	            // Sleeping here slows how often touch events are handled on the UI thread.
	            Thread.sleep(16); 
	        } catch(InterruptedException ie){}

			
			frameX = (int)(event.getX() * scaleX);		//find the x and y for different device
			frameY = (int)(event.getY()* scaleY);
	
			// Before a guess, touches anywhere count; after a guess, only touches at or above the
			// 545 line are handled.
			if((frameY <=545 || guessed == -1)){
						
				if (event.getAction() == MotionEvent.ACTION_DOWN) {				
					// The inner check repeats because the game thread may already have started the
					// next car while this thread waited for the lock.
					if(frameY < 545 && guessed != -1){		
						synchronized(holder){	//the loop thread may have moved on to the next car
							if(guessed != -1)
								newCar();	//touch screen to go to next car
						}
					}else{
						if(frameY > 545){		//find the guess that the user touched
							// Buttons begin at frame y 546, so (y-535)/70 maps y 546–604 to slot
							// 0; y 700 gives 165/70 = 2, and anything at 815 or lower down is held
							// to slot 3.
							highLight=(frameY - 535) / guessYsize;
							if(highLight > 3)
								highLight = 3;
						}else{					//reveal a tile
							
							tileX = (frameX - puzzX) / cellWidth;
							tileY = ( frameY - puzzY) / cellHeight;
	
							if(level <=15){		//for first 15 levels only
								if(tileX > slices-1)
									tileX = slices-1;
								if(tileY> slices-1)
									tileY = slices-1;
								if(tileY < 0)
									tileY = 0;
								
								// Revealing a hidden tile costs 5 points only while the bonus is
								// above 55, so 58 becomes 53, and later reveals are free.
								if(!_bits[tileX][tileY].showit && pointsAvail > 55){		//reducing
									pointsAvail-=5;
								}
	
								_bits[tileX][tileY].showit = true;
							}
						}
					}
						
				}else{
					// Dragging moves the highlight between buttons and clears it when the finger
					// leaves the button area.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {	
						if(frameY > 545){
							highLight=(frameY - 535) / guessYsize;
							if(highLight > 3)
								highLight = 3;
						}else
							highLight = -1;
					}else{
						if (event.getAction() == MotionEvent.ACTION_UP){
							if(MyApp.gameOver){
								// The player must wait more than 50 ticks (about 1.5 s) of game
								// over before a touch-up returns to Intro.
								if(timer>50)
									gameOver();
							}
							if(highLight != -1){			//an answer was picked
								// Lifting the finger over a button commits that slot as the guess
								// and shows the whole picture.
								guessed = highLight;
								guessPause = 100;
								for(int y = 0;y<slices;y++)
									for(int x = 0;x<slices;x++){
										_bits[x][y].showit = true;
									}
								
								if(guessed == answer){
									playSound(2);
									correct++;
								}else{
									if(!MyApp.gameOver){
										playSound(3);
										lives--;
									}
								}
							}
						}
					}
				}
		
			}
		return true; 
		}
	          
	 	@Override
		public void onDraw(Canvas canvas) { 
			
			// Drawing the background first wipes the previous frame.
			canvas1.drawBitmap(backImage , 0,0, null);
						
			if(drawReady){
				for(int y = 0;y<slices;y++)		//reveal the tiles
					for(int x = 0;x<slices;x++){
						if(_bits[x][y].showit ){
							paint1.setAlpha(255);
							if(!MyApp.gameOver){
								// reveal rises by 10 per frame from 0, so a tile reaches full
								// opacity after about 24 frames; after game over, shown tiles are
								// drawn at alpha 100.
								if(_bits[x][y].reveal < 240){
									paint1.setAlpha(_bits[x][y].reveal);
									_bits[x][y].reveal += 10;
								}
							}else{
								paint1.setAlpha(100);
							}
							canvas1.drawBitmap(sourcePic , _bits[x][y].sourceRec , _bits[x][y].destRec, paint1);
						}
					}
			}
			
			paint.setColor(Color.GRAY);
			// Draws slices+1 lines each way; with 4 slices, the horizontal lines sit at y 80, 195,
			// 310, 425 and 540.
			for(int y = 0;y<=slices;y++){		//draw grid on top
					canvas1.drawLine(puzzX,puzzY+ cellHeight * y , puzzX + (( cellWidth )*slices) , puzzY + cellHeight * y,paint );
					canvas1.drawLine(puzzX+ cellWidth * y ,puzzY, puzzX + cellWidth * y , (( puzzY + cellHeight * slices)),paint );
			}

			paint.setColor(Color.GREEN);
			canvas1.drawLine( 0, 75, 480, 75,paint );
			canvas1.drawText( "Score:"+score, 10, 110,paint);
			canvas1.drawText( "Bonus:"+pointsAvail, 320, 110,paint);
			
			// Planes are placed right to left at x 425, 375 and 325.
			for(int i = 0; i <lives;i++)		//draw lives/planes
				canvas1.drawBitmap(planeImage,425-(i*50),500,null);
			
			// Each button image's top sits at 546+70i, just above its text baseline at 575+70i.
			for(int i = 0;i<4;i++){   							//draw buttons
				if(highLight == i)
					canvas1.drawBitmap(selImage,10,(guessY  + (guessYsize*i+5)-34), null);
				else 
					canvas1.drawBitmap(buttImage,10,(guessY  + (guessYsize*i+5)-34), null);
				
				canvas1.drawText(cars[choices[i]], 40,  guessY  + guessYsize*i, paint );
	
				// A wrong guess shows a cross on the chosen slot and an arrow on the correct one.
				if(guessed == i){					//reveal answer		
					if(guessed == answer )			//correct
						canvas1.drawBitmap(tickImage,420,(guessY  + (guessYsize*i+5)-50), null);
					else{							//wrong
						canvas1.drawBitmap(crossImage,420,(guessY  + (guessYsize*i+5)-50), null);
						canvas1.drawBitmap(arrowImage,420,(guessY  + (guessYsize*answer+5)-35), null);
					}
				}
			}
			
			// The caption shows only while the bonus is still near its starting 100 and the fade
			// has not gone below 10, about 35 frames.
			if(pointsAvail > 97 && carNoFade >10){
				paint1.setAlpha(carNoFade);
				canvas1.drawText("Car "+ level,170,320,paint1);
				carNoFade-=7;
			}
			
			if(MyApp.gameOver){		
				paint1.setAlpha(255);
				canvas1.drawText("Game Over",50,270,paint1);
				canvas1.drawText("Score "+score,50,320,paint1);
				canvas1.drawText("Cars named "+correct,50,370,paint1);
				// The high score is raised here during drawing; pause then saves it.
				if(score >= MyApp.highScore){
					MyApp.highScore = score;
					canvas1.drawText("High Score!",50,420,paint1);
				}
			}
		 		
			canvas.drawBitmap(frame,fromrec,torec,null);
	 	}
    }
}
