/*
 * Lists the plates grouped under a header for each Short, with a side bar that jumps to a letter's
 * group. onCreate runs a background thread that builds Haopai and records the first index of each
 * Short. The UI thread then either shows an error dialog leading to login, or attaches the adapter
 * and the side-bar listener. Tapping a row opens the comparison screen with that entry's Id and
 * key. The data is shared through the static fields of Haopai and of this class.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;

import java.util.HashMap;
import java.util.Map;

public class HaopaiActivity extends ListActivity {
    private SideBarHaopai sideBar;
    /**
     * Holds the last group letter seen while scanning. It is reset to "#" on each onCreate, so the
     * first entry starts a group unless its Short is "#".
     */
    private static String firstLater="#";
    private TextView dialog;
    /**
     * Maps each Short to the index, stored as text, of the first entry in its group. Both the
     * adapter and the side bar read it.
     */
    private static Map<String, String> firstLeterLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLeterLocation = new HashMap<String,String>();
        firstLater = "#";
        DnaApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.haopai);
        // Fetches the plates on a background thread, because the Haopai constructor makes its
        // request synchronously.
        new Thread() {
            public void run() {
                new Haopai(TokenManager.getManager().getToken());
                // A new key is recorded whenever the Short changes, which relies on each group
                // being contiguous. For example, Shorts A, A, B give {A: "0", B: "2"}.
                for (int i = 0; i < Haopai.haopaiList.size(); i++) {
                    //使用firstLeter记录上次获取到的首字母
                    if (!firstLater.equals(Haopai.haopaiShortMap.get(Haopai.haopaiList.get(i)))) {
                        //将firstLater设为新获得的品牌首字母
                        firstLater = Haopai.haopaiShortMap.get(Haopai.haopaiList.get(i));
                        //将首字母标题的position添加到hashmap
                        firstLeterLocation.put(firstLater, String.valueOf(i));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact value "false" shows the dialog. Any other Status, such as
                        // "true", falls through to the list.
                        if (Haopai.Status.equals("false")) {
                            LayoutInflater inflater = HaopaiActivity.this.getLayoutInflater();
                            final View DialogView = inflater.inflate(R.layout.dialog_notice, (ViewGroup) findViewById(R.id.dialog));
                            TextView text = (TextView) DialogView.findViewById(R.id.text);
                            text.setText(Haopai.Error);
                            AlertDialog.Builder builder = new AlertDialog.Builder(HaopaiActivity.this);
                            builder.setTitle("注意").setView(DialogView).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(HaopaiActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        } else {
                            // The adapter is attached only after the index map is complete, so
                            // getView can find each group's first row.
                            setListAdapter(new HaopaiAdapter());
                            sideBar = (SideBarHaopai) findViewById(R.id.sidrbar);
                            dialog = (TextView) findViewById(R.id.letter);
                            final ListView listView = (ListView) findViewById(android.R.id.list);
                            sideBar.setTextView(dialog);
                            //设置右侧触摸监听
                            sideBar.setOnTouchingLetterChangedListener(new SideBarHaopai.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    //该字母首次出现的位置
                                    if (firstLeterLocation.get(s) != null) {
                                        int position = Integer.parseInt(firstLeterLocation.get(s));
                                        // The stored values are list indices, so a found entry is
                                        // never -1.
                                        if (position != -1) {
                                            listView.setSelection(position);
                                        }
                                    }

                                }

                            });

                        }
                    }
                });

            }
        }.start();

    }
    public void onSetting(View view){
        Intent intent=new Intent();
        intent.setClass(this,SettingActivity.class);
        startActivity(intent);
    }
    public void onListItemClick(ListView parent, View v, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        Intent intent=new Intent();
        intent.setClass(this,HaopaiCompareActivity.class);
        // If the key has no Id, the string concatenation passes "null" as text.
        intent.putExtra("id",""+Haopai.haopaiMap.get(selectItem));
        intent.putExtra("title",selectItem);
        startActivity(intent);
    }
    private class HaopaiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Haopai.haopaiList.size();
        }

        @Override
        public String getItem(int position) {
            return Haopai.haopaiList.get(position);
        }
        public String getImage(int position) {
            return Haopai.haopaiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return Haopai.haopaiList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if(convertView==null){
                view=getLayoutInflater().inflate(R.layout.brand,parent,false);
            }
            else{
                view=convertView;
            }
            ((TextView)view.findViewById(R.id.brandName)).setText(getItem(position));
            // The header appears only on the first row of its group and shows "Short-Province".
            // For example, with Shorts A, A, B, rows 0 and 2 show it.
            if(Integer.parseInt(firstLeterLocation.get(String.valueOf(Haopai.haopaiShortMap.get(getItem(position)))))==position){
                ((TextView)view.findViewById(R.id.catalog)).setText(""+Haopai.haopaiSortMap.get(getItem(position)));
                view.findViewById(R.id.catalog).setVisibility(View.VISIBLE);
            }
            else{
                // Other rows hide the header explicitly, because a recycled view may still have it
                // visible.
                view.findViewById(R.id.catalog).setVisibility(View.GONE);
            }

            return view;
        }
    }
}
