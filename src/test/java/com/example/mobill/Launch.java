package com.example.mobill;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting A: reads the key=value bill file named by -Dbill, hands each value
 * to A as a String extra, and prints every TextView of the shown screen as "id name: text".
 * Run it with: mvn -q test -Dtest=Launch -Dbill=bill.properties
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws IOException {
        Properties bill = new Properties();
        try (Reader in = new FileReader(System.getProperty("bill"))) {
            bill.load(in);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), A.class);
        for (String key : bill.stringPropertyNames()) {
            intent.putExtra(key, bill.getProperty(key));
        }
        A a = Robolectric.buildActivity(A.class, intent).setup().get();
        print(a.findViewById(R.id.lout));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
