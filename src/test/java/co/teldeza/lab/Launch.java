/*
 * Runs as a JUnit test so that Robolectric can build MainActivity off a device. It then prints the
 * built window as text for a person to read.
 */
package co.teldeza.lab;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: Android's launcher is Robolectric here. Opens MainActivity with the launcher's
 * intent, or with the deep link given as -Dlink=..., and prints its screen in order: buttons in
 * brackets, the link field behind "Link:".
 */
@RunWith(RobolectricTestRunner.class)
public final class Launch {
  /**
   * Without -Dlink the intent is the launcher's MAIN and LAUNCHER pair. With it, the intent is a
   * VIEW intent on the parsed URI, as a deep link arrives. setup() takes the activity through
   * create, start and resume before the decor view is read.
   */
  @Test public void start(){String link=System.getProperty("link");Intent intent=link==null?new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER):new Intent(Intent.ACTION_VIEW,Uri.parse(link));print(Robolectric.buildActivity(MainActivity.class,intent).setup().get().getWindow().getDecorView());}
  /**
   * Walks the tree depth first in child order. Button is tested before EditText and TextView
   * because both extend TextView. A group's own content is never printed, and views of other kinds
   * print nothing.
   */
  public static void print(View view){if(view instanceof ViewGroup)for(int index=0;index<((ViewGroup)view).getChildCount();index++)print(((ViewGroup)view).getChildAt(index));else if(view instanceof Button)System.out.println("[ "+((Button)view).getText()+" ]");else if(view instanceof EditText)System.out.println("Link: "+((EditText)view).getText()+" ("+((EditText)view).getHint()+")");else if(view instanceof TextView)System.out.println(((TextView)view).getText());}
}
