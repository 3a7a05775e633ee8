/*
 * Static fields last as long as the process, so each value carries over between activities and
 * games until some code resets it.
 */
package com.pritera.nameThatCar;

import android.app.Application;

/**
 * Game-wide flags shared by Intro and NameThatCar.
 */
public class MyApp extends Application {
	public static boolean pro = false;		//the paid version: no adverts, all cars
	public static boolean soundOn;
	public static int highScore;
	public static boolean gameOver;
	public static boolean restart;			//raised by Intro, read by the game loop
}
