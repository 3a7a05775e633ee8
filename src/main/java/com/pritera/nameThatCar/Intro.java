/*
 * Builds the menu screen in code and wires it to the shared state in MyApp. It first reads the
 * saved sound setting into MyApp.soundOn. The Play button raises MyApp.restart and brings the game
 * activity forward. The Sound box writes each change both to MyApp.soundOn and to the shared
 * preferences.
 */
package com.pritera.nameThatCar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * The menu: Play starts a new game, the switch turns the sound on and off.
 */
public class Intro extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences settings = getSharedPreferences(NameThatCar.Panel.PREFS_NAME, MODE_PRIVATE);
        // Sound defaults to on when nothing has been saved yet, as on a first launch.
        MyApp.soundOn = settings.getBoolean("sound", true);

        Button play = new Button(this);
        play.setText("Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before starting because, with reorder-to-front, a game already
                // running is brought back rather than rebuilt, so only this flag tells it to start
                // over.
                MyApp.restart = true;
                Intent intent = new Intent(getApplicationContext(), NameThatCar.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		//a game left behind comes back
                startActivity(intent);
            }
        });

        CheckBox sound = new CheckBox(this);
        sound.setText("Sound");
        sound.setChecked(MyApp.soundOn);
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyApp.soundOn = isChecked;
                // commit() writes synchronously, so the setting is stored before the listener
                // returns.
                settings.edit().putBoolean("sound", isChecked).commit();
            }
        });

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(play);
        ll.addView(sound);
        setContentView(ll);
    }
}
