package com.calrilia.jsonshared;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A window that graphs one runner's last traded price, read from the market book every two
 * seconds while the window is open. It shows itself and stops reading when closed.
 */
@SuppressWarnings("serial")
public class BfGraphFrame extends JFrame {

	private final LinkedList<Double> prices	= new LinkedList<Double>();
	private final Timer timer				= new Timer(true);

	/**
	 * marketNumber is the part of the market id after "1.". handicap (always 0) is not used; the
	 * runner is found by selectionId.
	 */
	public BfGraphFrame(int marketNumber, int handicap, int selectionId, String runnerName, Point where) {
		super(runnerName);
		JPanel graph						= new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintPrices(g, getWidth(), getHeight());
			}
		};
		graph.setBackground(Color.white);
		graph.setPreferredSize(new Dimension(400, 200));
		setContentPane(graph);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				timer.cancel();
			}
		});
		pack();
		setLocation(where);
		setVisible(true);
		JSONArray marketIds					= new JSONArray();
		marketIds.add("1." + marketNumber);
		JSONArray priceData					= new JSONArray();
		priceData.add(Utils.PriceDataEnum.EX_BEST_OFFERS.name());
		timer.schedule(new TimerTask() {
			public void run() {
				addPrice(JSONQuery.listMarketBook(marketIds, priceData, false), selectionId);
			}
		}, 0, 2000);
	}

	/**
	 * Appends the runner's last traded price; a failed read or a runner without trades adds nothing.
	 */
	private void addPrice(JSONArray books, long selectionId) {
		if(books == null || books.isEmpty()) return;
		for(Object o: (JSONArray) ((JSONObject) books.get(0)).get("runners")) {
			JSONObject runner				= (JSONObject) o;
			if(((Number) runner.get("selectionId")).longValue() == selectionId && runner.get("lastPriceTraded") != null) {
				synchronized(prices) {
					prices.add(((Number) runner.get("lastPriceTraded")).doubleValue());
				}
				repaint();
			}
		}
	}

	/**
	 * Draws the prices as a line scaled between their lowest and highest, with the range and the
	 * latest price written at the top left.
	 */
	private void paintPrices(Graphics g, int w, int h) {
		Double[] p;
		synchronized(prices) {
			p								= prices.toArray(new Double[0]);
		}
		if(p.length == 0) {
			g.drawString("Waiting for prices...", 10, 20);
			return;
		}
		double min							= p[0], max = p[0];
		for(double d: p) {
			min								= Math.min(min, d);
			max								= Math.max(max, d);
		}
		double range						= max > min ? max - min : 1;
		int margin							= 30;
		int[] x								= new int[p.length];
		int[] y								= new int[p.length];
		for(int i = 0; i < p.length; i++) {
			x[i]							= margin + i * (w - 2 * margin) / Math.max(1, p.length - 1);
			y[i]							= h - margin - (int) ((p[i] - min) / range * (h - 2 * margin));
		}
		g.drawString("Last: " + p[p.length - 1] + "   Low: " + min + "   High: " + max, 10, 20);
		g.setColor(Color.blue);
		g.drawPolyline(x, y, p.length);
	}
}
