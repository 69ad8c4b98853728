/*
 * Gates named features behind trial uses and points from the Zalbevo offer service. Point totals,
 * per-item trial counts and unlock flags live in the "score" SharedPreferences; getPointFormServer
 * fetches the server total asynchronously and saveScore keeps the larger value. isActive gives
 * each item a few free uses, then unlocks it by spending points after waiting briefly for a fresh
 * total.
 */
package com.syvetra.drawcal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbevo.Zalbevo;
import com.zalbevo.GetTotalMoneyListener;

import java.util.HashMap;

public class JifengManager {
	/**
	 * Free uses per item before points are needed.
	 */
	public static final int MAX_TEST_COUNT=3;
	public int total_score=0;
	public int used_score=0;
	Activity activity;
	SharedPreferences sp;
	
	/**
	 * Set by either callback, so the wait in isActive ends on success or failure.
	 */
	boolean hasGetPoint=false;
	
	public JifengManager(Activity activity){
		this.activity=activity;
		initOffer();
		//获得数量/已使用
		sp=activity.getSharedPreferences("score", Context.MODE_PRIVATE);
		total_score=sp.getInt("total_score", 0);
		used_score=sp.getInt("used", 0);
		//从网络存档中更新总分
		getPointFormServer();
	}
	
	
	/**
	 * A gated feature with its description, point cost, trial counter and unlocked flag.
	 */
	public class Item{
		String intro="";
		int score_request;
		int test_c=0;
		boolean isActive=false;
		public Item(String intro,int score_request){
			this.intro=intro;
			this.score_request=score_request;
		}
	}
	/**
	 * Filled only by addItem; names not in it are never gated.
	 */
	HashMap<String,Item> hash=new HashMap<String,Item>();
		
	private void initOffer(){
		Zalbevo.initZalbevoContext(activity, "YOUR_ZALBEVO_APP_ID");
		
	}
	
	
	public void showOffer(){
		Zalbevo.showOffers();
	}
	
	
	public void getPointFormServer(){
		Zalbevo.getTotalMoney(new GetTotalMoneyListener(){
			public void getTotalMoneySuccessed(String name,long count){
				saveScore((int)count);
				hasGetPoint=true;
				Log.i("test","getpoint success!");
				
			}			
			public void getTotalMoneyFailed (String message){
				hasGetPoint=true;
				Log.i("test","fail get point "+message);
			}
		});
	}
	
	/**
	 * The stored total only grows: with 50 stored and 30 from the server it stays 50.
	 */
	private void saveScore(int count){
		sp=activity.getSharedPreferences("score", Context.MODE_PRIVATE);
		total_score=sp.getInt("total_score", 0);
		if(total_score<count){
			total_score=count;
			SharedPreferences.Editor editor=sp.edit();
			editor.putInt("total_score",total_score);
			editor.commit();
		}
	}
	
	//未激活时最多等待约2秒获取积分
	public boolean isActive(String name){
		// Unknown names count as active.
		boolean r=true;
		Item item=hash.get(name);
		if(item!=null){
			//获得尝试系数
			item.test_c=sp.getInt(name+"_test_c", 0);
			if(item.test_c<MAX_TEST_COUNT){
				item.test_c++;
				SharedPreferences.Editor editor=sp.edit();
				editor.putInt(name+"_test_c", item.test_c);
				editor.commit();
			}else{
				item.isActive=sp.getBoolean(name, false);
				if(!item.isActive){
					//网络更新
					getPointFormServer();
					//更新中
					long t=System.currentTimeMillis();
					// Spins on the calling thread until a callback sets hasGetPoint or 2000 ms
					// pass.
					while(true){
						if(hasGetPoint) break;
						if(System.currentTimeMillis()-t>2000) break;
					}
					// Reset so the next wait does not end at once.
					hasGetPoint=false;
					int rest_score=total_score-used_score;
					// Example: total 100, used 30 and cost 50 leave 70, so the item unlocks and
					// used becomes 80, saved together with the unlock flag.
					if(item.score_request<=rest_score){
						used_score+=item.score_request;
						item.isActive=true;
						SharedPreferences.Editor editor=sp.edit();
						editor.putBoolean(name, true);
						editor.putInt("used",used_score);
						editor.commit();
					}else{
						r=false;
					}
				}
			}
		}
		return r;
	}
	public void addItem(String name,String intro,int score){
		hash.put(name,new Item(intro,score));
	}
	public String getInfo(String name){
		Item item=hash.get(name);
		if(item==null)
			return "";
		else
			return item.intro;
	}
	public int getRequestScore(String name){
		Item item=hash.get(name);
		if(item==null)
			return 0;
		else
			return item.score_request;
	}
	public int getRestScore(){
		return (total_score-used_score);
	}

}
