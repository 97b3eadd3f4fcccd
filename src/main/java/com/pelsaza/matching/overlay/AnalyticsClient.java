/*
 * Sends JSON reports by HTTP POST to one endpoint, each request on its own new thread, and hands
 * the response body or an error marker to a callback on that thread. reportStartUp sends a
 * start_up packet whose install flag comes from the stored "insnt" value. After a successful reply
 * it stores 1 there and, on the first install, grants boosters and coins and refreshes the HUD.
 * reportLevel sends a level outcome and ignores the reply. Prefs writes in the start-up callback
 * therefore run off the calling thread.
 */
package com.pelsaza.matching.overlay;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

import com.pelsaza.matching.GameContext;

public class AnalyticsClient
{
	private OkHttpClient httpClient;
	/**
	 * Read once in the constructor, so every post from this instance goes to the same URL.
	 */
	private String endpointUrl;
	private GameContext game;

	public AnalyticsClient(GameContext context)
	{
		this.game = context;
		this.httpClient = new OkHttpClient();
		// the system property analytics.url points the reports elsewhere, e.g. at this machine
		this.endpointUrl = System.getProperty("analytics.url", "https://analytics.example/tile");
	}

	static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

	private void post(final String jsonRequestBody, final ResultCallback callback)
	{
		final RequestBody requestBody = RequestBody.create(jsonRequestBody, jsonMediaType);

		Request.Builder reqbuilder = new Request.Builder();
		reqbuilder.url(endpointUrl);
		reqbuilder.post(requestBody);

		final Request request = reqbuilder.build();

		// Each post starts a fresh thread, and the callback runs on it, not on the caller's
		// thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (httpClient == null)
				{
					return;
				}

				// try-with-resources closes the response after its body has been read.
				try (Response response = httpClient.newCall(request).execute())
				{
					// An error status reaches the callback with its body and "error".
					callback.onResult(response.body().string(), response.isSuccessful() ? null : "error");
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
					// An IOException reaches the callback with an empty result and "error".
					callback.onResult("", "error");
				}
			}
		}).start();
	}


	public void reportStartUp()
	{
		try
		{
			// True while the stored value is 0; a successful report writes 1, so later launches
			// send install "0".
			boolean installed = game.prefs.loadInt("insnt") == 0;

			JSONObject packet = new JSONObject();

			packet.put("data_key", "start_up");
			JSONObject data = new JSONObject();

			data.put("package", "asdasd.sdfdsf");
			data.put("game_name", "gggggg");

			data.put("install", installed ? "1" : "0");

			packet.put("data", data);

			post(packet.toString(), new ResultCallback()
			{
				@Override
				public void onResult(String result, String error)
				{
					if (error == null)
					{
						try
						{
							// Written only inside the success branch, so a failed report leaves
							// the flag at 0 and the grant is attempted again on the next start-up.
							game.prefs.saveInt("insnt", 1);

							if (installed)
							{
								// Sets booster0 to booster2 to exactly 3 each, replacing any
								// earlier count rather than adding to it.
								for (int i = 0; i < 3; i++)
								{
									String booster = "booster" + i;
									game.prefs.saveInt(booster, 3);
								}

								int value = game.prefs.loadInt("coins") + 800;
								game.prefs.saveInt("coins", value);

								// The HUD may not exist yet when the reply arrives, so the refresh
								// is skipped then.
								if (game.board.hud != null)
								{
									game.board.hud.refreshBoosters();
								}
							}

						}
						catch (Exception e)
						{
							Log.e("engine", " exception: " + e.getMessage());
						}

					}

				}
			});

		}
		catch (Exception e)
		{
			// Catches failures while building the JSON; no request is sent in that case.
			Log.e("engine", " exception: " + e.getMessage());
		}
	}



	private int getVersion()
	{
		return 3;
	}

	interface ResultCallback
	{
		void onResult(String result, String error);
	}

	/**
	 * The three flags exclude each other: restart gives start "1", win "0", lose "0"; won=true
	 * without restart gives 0, 1, 0; won=false without restart gives 0, 0, 1.
	 */
	public void reportLevel(int level, boolean won, boolean restart, int colors)
	{

		try
		{

			JSONObject packet = new JSONObject();

			packet.put("data_key", "LevelData");
			JSONObject data = new JSONObject();

			data.put("levelNumber", Integer.toString(level));
			data.put("colors", Integer.toString(colors));
			data.put("version", Integer.toString(getVersion()));

			data.put("start", restart ? "1" : "0");
			data.put("win", won && !restart ? "1" : "0");
			data.put("lose", !won && !restart ? "1" : "0");

			packet.put("data", data);

			// The reply and any error are discarded.
			post(packet.toString(), new ResultCallback()
			{
				@Override
				public void onResult(String result, String error)
				{
				}
			});

		}
		catch (Exception e)
		{
			Log.e("engine", " exception: " + e.getMessage());
		}

	}

}
