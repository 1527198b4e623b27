/*
 * A single FREFunction that routes every call from the ActionScript side by the command name in
 * its first argument. The configuration commands SET_DEBUG, SET_APP_KEY and SET_BASIC_URL are
 * applied first and return at once. Every other command must pass two gates: the app key and base
 * URL must both be set, and, except for USER_ACTIVE and PAYMENT_INAPP, a user must already be
 * activated. A command that passes then checks its argument count and calls into User, Rank,
 * Payment, Ad or Apps, or starts an activity. The work reports back later through status events,
 * and the call returns "finished", or null if it threw.
 */
package com.norlerio.gamecenter.inter;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.norlerio.gamecenter.funcs.Ad;
import com.norlerio.gamecenter.funcs.Apps;
import com.norlerio.gamecenter.funcs.Payment;
import com.norlerio.gamecenter.funcs.Rank;
import com.norlerio.gamecenter.funcs.User;
import com.norlerio.utilities.BillingActivity;
import com.norlerio.utilities.Common;

public class DispatchFunction implements FREFunction{	
	/**
	 * These names are accepted in args[0] case-insensitively, because the argument is upper-cased
	 * before matching.
	 */
	public enum cmds
	{
		USER_ACTIVE,
		USER_SETUSERNAME,
		USER_LOG,
		
		RANK_GETLIST,
		
		PAYMENT_INIT,
		PAYMENT_INAPP,
		
		LOAD_AD,
		SHOW_AD,
		REFRESH_AD,
		
		APPS_GETLIST,
		APPS_GETDETAIL,
		
		MORE_GAME,
		
		SET_DEBUG,
		SET_APP_KEY,
		SET_BASIC_URL
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The first call captures the host activity as the shared context that the funcs classes
		// use.
		if (DispatchContext.context == null) {
			DispatchContext.context = context.getActivity();
		}
		
		try {
			// An unknown name makes valueOf throw, and the catch below logs it and returns null.
			cmds cmd = cmds.valueOf(args[0].getAsString().toUpperCase());
			
			String cmd_string = cmd.toString();
			Common.DebugTrace(cmd_string, "------->");
			//add: 预处理指令
			switch (cmd) {
			case SET_DEBUG:
				Common.IS_DEBUG = true;
				return FREObject.newObject("finished");
			case SET_APP_KEY:
				// With the wrong count the call leaves the switch and goes on to the checks below
				// instead of returning here.
				if (args.length != 2) {
					Common.DebugTrace(cmd_string, "wrong params length.");
					break;
				}
				
				Common.APP_KEY = args[1].getAsString();
				return FREObject.newObject("finished");
			case SET_BASIC_URL:
				if (args.length != 2) {
					Common.DebugTrace(cmd_string, "wrong params length.");
					break;
				}
				
				Common.BASIC_URL = args[1].getAsString();
				return FREObject.newObject("finished");
			default:
				break;
			}
			
			//add: 前置校验
			if (Common.APP_KEY == null || Common.BASIC_URL == null) {
				// Without both settings no command runs: the call only logs and still returns
				// "finished", and no event is sent.
				Common.DebugTrace("unset appkey or basic_url");
			}
			else if (cmd_string != "PAYMENT_INAPP" && cmd_string != "USER_ACTIVE" && 
					cmd_string != "SET_DEBUG" && User.UserID == null) {
				// For example, a PAYMENT_INIT sent before USER_ACTIVE's reply has set User.UserID
				// gets a status 999 event under its own name and is not run.
				Common.DebugTrace(cmd_string, "<------");
				DispatchContext.instance.dispatchStatusEventAsync(cmd_string, "{\"msg\": \"uncall user.active\", \"status\":\"999\"}");
				return FREObject.newObject("finished");
			}
			//add: 指令入口
			else {
				switch (cmd) {
				case USER_ACTIVE:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}

					String channel_id = args[1].getAsString();
					User.Active(channel_id);
					break;
				case USER_SETUSERNAME:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}

					String new_username = args[1].getAsString();
					User.SetUserName(new_username);
					break;
				case USER_LOG:
					// USER_LOG expects the command, key, value and auto-increment flag, four
					// arguments in all.
					if (args.length != 4) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}

					String log_key = args[1].getAsString();
					String log_value = args[2].getAsString();
					String is_auto_inc = args[3].getAsString();

					User.Log(log_key, log_value, is_auto_inc);
					break;
					
				case RANK_GETLIST:
					if (args.length != 4) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					String key = args[1].getAsString();
					String offset = args[2].getAsString();
					String count = args[3].getAsString();
					
					Rank.GetList(key, offset, count);
					break;
					
				case PAYMENT_INIT:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}

					String publicKey = args[1].getAsString();
					Payment.OnInit(publicKey);
					break;
				case PAYMENT_INAPP:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					String product_id = args[1].getAsString();
					
					try {
						// The purchase runs in a separate BillingActivity that receives the
						// product id through the "product_id" extra; a failure to start it is only
						// logged.
						Intent in = new Intent(context.getActivity(), BillingActivity.class);
						in.putExtra("product_id", product_id);  
						context.getActivity().startActivity(in);
					}
					catch (Exception e) {
						Common.DebugTrace(cmd_string, "Exception Start Activity: ", e.getMessage());
					}
					
					break;
				case LOAD_AD:
					if (args.length != 3) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					String urlImage = args[1].getAsString();
					String urlLink = args[2].getAsString();
					
					Ad.Load(urlImage, urlLink);
					break;
				// SHOW_AD and REFRESH_AD take no arguments, so they have no count check.
				case SHOW_AD:
					Ad.Show();
					break;
				case REFRESH_AD:
					Ad.Refresh();
					break;
				case APPS_GETLIST:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					Apps.GetList(args[1].getAsString());
					break;
				case APPS_GETDETAIL:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					Apps.GetDetail(args[1].getAsString());
					break;
				case MORE_GAME:
					if (args.length != 2) {
						Common.DebugTrace(cmd_string, "wrong params length.");
						break;
					}
					
					String url = "";
					
					// Only an exact "cn" picks the Chinese list, and any other value picks the
					// English one; the list opens in an external viewer through ACTION_VIEW.
					if ("cn".equals(args[1].getAsString())) {
						url = "http://app.games-portal.example/api-YOUR_APP_KEY/shared.get_list?lang=zh_cn&device=android";
					}
					else {
						url = "http://app.games-portal.example/api-YOUR_APP_KEY/shared.get_list?lang=en_us&device=android";
					}
					
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.getActivity().startActivity(intent);
					break;
				default:
					break;
				}
			}
			
			// Reached by every command that gets past the gates, including those whose argument
			// count was wrong.
			return FREObject.newObject("finished");
		}
		catch (Exception e)
		{
			Common.DebugTrace("Runtime Exception: ", e.getMessage());
		}
		
		return null;
	}

}
