/*
 * A loading screen shows a splash image, then a logo over a background image with a bordered bar.
 * In the bar one colored block steps right, its color moving toward 0xddefef, and wraps back to
 * the start. A private TimerTask on a java.util.Timer advances progress and barColor and calls
 * repaint, while paint reads them. Callers construct it, call start to run the timer, and call
 * stop to wait for the block to reach the last slot before the timer is cancelled.
 */
package app.menu;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas {
	/**
	 * 进度条的总长度
	 */
	public int barWidth;
	/**
	 * 进度条的高度
	 */
	public int barHeight;

	/**
	 * 每次前进的步长
	 */
	public int stepWidth;

	private int stringColor = 0;

	/**
	 * 进度条边框颜色
	 */
	public int borderColor;

	/**
	 * 填充颜色
	 */
	public int fillColor;

	/**
	 * 背景颜色
	 */
	private int background = 0xffffff;

	/**
	 * 显示的文字
	 */
	private String message = "";

	
	private int steps; // 分步次数
	private int stepRed; // 渐变RGB色中R的步长
	private int stepGreen; // 渐变RGB色中G的步长
	private int stepBlue; // 渐变RGB色中B的步长
	private int stepColor; // 渐变RGB中每次的步长值
	
	private int barColor; // 进度条的填充颜色

	/**
	 * 进度条坐标
	 */
	private int barX;
	private int barY;

	/**
	 * 当前进度量
	 */
	private volatile int progress = 0;

	/**
	 * 定时器
	 */
	private Timer timer;

	/**
	 * 定时器所执行的任务
	 */
	private ProgressTask updateTask;

	 private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_SMALL);

	/**
	 * 构造方法
	 * 
	 * @param barWidth 进度条宽度
	 * @param barHeight 进度条高度
	 * @param stepWidth 进度条步长
	 * @param borderColor 边框颜色
	 * @param fillColor 填充颜色
	 * @param title 显示部分标题文字
	 */
	public LoadingCanvas(int barWidth, int barHeight, int stepWidth,
			int borderColor, int fillColor, String title) {
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.stepWidth = stepWidth;
		// Starting one step below zero makes the task's first advance land on the first slot at
		// offset 0.
		this.progress = -this.stepWidth;
		// Zero means unset for both colors, so pure black cannot be chosen for the border or the
		// fill.
		this.borderColor = borderColor == 0 ? 0x626466 : borderColor;
		this.fillColor = fillColor == 0 ? 0xab9d : fillColor;
		// An empty title gets the default text, and a null title throws here.
		this.message = title.equals("") ? "Loading......" : title;

		
		// 初始化数据
		initLayout();
		// 初始化定时器
		timer = new Timer();
		// 初始化任务
		updateTask = new ProgressTask(this);
		loadImages();
	}

	public void setMessage(String str) {
		message = str;
	}

	/**
	 * 初始化一些已知数据
	 */
	private void initLayout() {
		// Needs stepWidth > 0 and barWidth >= stepWidth, or this or the divisions below divide by
		// zero; barWidth 100 with stepWidth 10 gives 10 steps.
		steps = barWidth / stepWidth;

		// Each channel steps from the fill color toward 0xdd, 0xef, 0xef with truncating division;
		// for the default fill 0x00ab9d and 10 steps, red 221/10 = 22, green (239-171)/10 = 6,
		// blue (239-157)/10 = 8, packed below into 0x160608.
		stepRed = (0xdd - ((fillColor & 0xff0000) >> 16)) / steps;
		stepGreen = (0xef - ((fillColor & 0xff00) >> 8)) / steps;
		stepBlue = (0xef - (fillColor & 0xff)) / steps;
		// Adding the packed value raises all channels at once; a pass makes at most steps
		// additions, and truncation keeps steps*step within each gap, so a channel starting at or
		// below its target stays there (red reaches 220 of 221).
		stepColor = (stepRed << 16) + (stepGreen << 8) + stepBlue;
		// 初始进度条颜色和初始填充颜色是一致的
		barColor = fillColor;

		// Centers the bar horizontally and puts its top 25 pixels below the vertical midpoint,
		// using the canvas size at construction.
		barX = (this.getWidth() - barWidth) / 2;
		barY = this.getHeight() / 2 + 25 ;
	}
	
	
    private Image logoImage;
    private Image boxImage;
	/**
	 * Instance initializers run before the constructor body, so the array is filled before
	 * loadImages passes it to Image.createImage as the logo.
	 */
	public final byte logoBytes[] = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 
		0, 0, 0, 110, 0, 0, 0, 39, 4, 3, 0, 0, 0, 28, 34, 96, 
		108, 0, 0, 0, 48, 80, 76, 84, 69, 0, -1, 0, 10, 8, 8, 24, 
		23, 23, 47, 45, 45, 100, 99, 100, -2, 12, 13, -10, 48, 49, -18, 97, 
		98, -84, -83, -80, -104, -110, -108, -18, -97, -96, -48, -48, -47, -12, -15, -14, 
		-9, -46, -46, -61, -65, -63, -128, -128, -126, -119, 39, -22, 37, 0, 0, 0, 
		1, 116, 82, 78, 83, 0, 64, -26, -40, 102, 0, 0, 3, -11, 73, 68, 
		65, 84, 120, -100, -59, -108, 79, 108, -37, 84, 24, -64, 125, 99, 106, 94, 
		-123, 94, -20, 3, 61, 86, -23, -127, 112, -13, -102, 3, 17, 23, -68, -12, 
		-32, 106, -69, 62, 71, -20, 30, 101, 68, -30, 70, -30, -42, 45, 18, 91, 
		35, -15, 50, -105, 66, -102, -62, 28, -24, -127, 75, -30, -55, 33, -110, 5, 
		28, 66, 19, -112, 37, 10, -19, -30, -121, -44, -53, 20, 41, -12, -120, -96, 
		108, -29, 62, -119, 11, -33, 103, -89, 67, -92, 43, 34, 92, -8, 100, -5, 
		61, 127, -17, -5, -7, 125, -17, -5, 99, 73, -6, 95, -123, -72, 5, -93, 
		27, -52, -114, -115, 44, -41, 51, 63, -97, -103, -5, -47, -13, 92, -13, 19, 
		111, -26, 13, -59, -48, 3, 57, 56, -99, 125, -61, 71, -90, -39, 21, -125, 
		-39, 55, -12, 126, 31, 119, 7, 98, 102, 78, 18, 97, -65, -1, 31, 48, 
		105, 14, -36, 20, -109, 57, 57, 87, -110, -32, -81, -25, 37, -46, 98, -7, 
		32, 94, 31, 122, -93, 40, -80, 67, 8, -15, 9, 98, -93, -51, 104, 1, 
		66, 110, -99, 76, 99, -92, -64, -40, 36, 125, 99, -77, 82, -7, 12, -58, 
		-121, 86, -47, 3, -49, -119, 107, -115, 44, 4, 43, -98, 87, -68, -64, -51, 
		49, -58, 54, 98, -81, 96, 27, -73, 3, -45, 81, -40, -23, -9, 3, 105, 
		-66, 98, -71, 69, 120, 37, -90, -21, 121, -3, 105, -105, 95, 0, 110, 45, 
		86, -74, 54, -38, -34, -103, -113, 118, 69, 19, 18, 67, 70, -27, 98, 7, 
		-20, -25, -84, 98, -59, -78, -89, -71, 35, -32, 28, 63, -102, 126, -65, 81, 
		-23, -1, 4, -10, 94, -69, -120, -2, -51, 91, 48, 62, 6, -50, 43, 21, 
		45, 49, -123, 65, 88, -104, 49, -31, 90, -82, 117, 31, 51, 50, 118, 77, 
		-36, -121, 88, 99, -73, 3, -10, 71, -90, 89, -76, 6, -49, -31, -14, 60, 
		114, 98, 104, 85, -68, 18, -98, -40, 106, -69, -91, 111, 2, 105, 104, -102, 
		102, 7, -20, -37, -106, 107, 94, -32, 72, 25, 56, -45, -118, -72, -45, -11, 
		3, -116, -48, 92, -73, 56, 68, 63, 71, -56, -63, 126, 94, 120, 80, -23, 
		76, 115, -13, -112, 6, -125, -79, 77, -100, -121, -99, 94, -72, 13, 99, 2, 
		-58, 39, 80, -71, -89, 113, 24, -59, -15, -10, -8, -37, 105, 14, -45, 
		0, 114, 51, -30, -60, -128, -32, 122, 66, -40, 2, 71, 40, -64, 40, -4, 
		97, 32, 122, 127, 15, 103, 56, 56, -118, -71, 124, -12, 61, 18, 64, 101, 
		1, -38, -113, -93, 39, 64, -48, 94, 68, 87, 44, 17, -97, -56, 45, -4, 
		16, 115, -58, -89, -49, -66, -11, -27, 75, 9, 117, 127, 58, 122, -25, -89, 
		114, -15, -41, 64, 26, -12, -107, -121, -109, -3, -98, -27, -107, 104, 11, -121, 
		116, 63, 120, 46, 70, -38, -116, -67, 37, 73, 47, 82, -6, 42, -122, 19, 
		111, 27, 123, 66, 8, 34, -60, 53, -67, -70, -60, -63, 109, 34, -30, 91, 
		34, -66, 52, -23, -77, 35, 102, 21, -96, 2, -66, -96, 73, 29, -104, -75, 
		-113, 25, 123, -77, -106, -53, -8, -119, -107, -41, 15, 87, -62, -100, -66, -73, 
		2, 92, 98, 47, -13, 110, -72, -110, -15, 113, -14, -63, -14, -11, 104, -69, 
		86, -23, -105, -68, -13, -2, -119, 70, -77, -51, 2, 100, 29, -39, 107, -108, 
		-66, 118, -123, -34, -72, -83, 28, 82, 93, 83, -64, -21, 45, 74, -9, 119, 
		65, -119, 19, 74, 21, -84, -88, 121, -26, 21, -70, 103, -18, -90, -102, 124, 
		-6, 30, 99, 111, 0, 103, -20, -47, 20, 85, 30, -48, 63, 52, 101, -117, 
		58, 106, -6, 113, 112, 101, 81, 94, -86, -94, 50, 84, 83, -108, -86, -55, 
		27, -24, -90, 81, 46, -123, 119, -53, -9, -87, -52, 127, 101, -20, 22, -80, 
		-7, -70, -36, 84, -107, 42, 109, -86, -39, -122, -36, -92, 89, 91, -6, 46, 
		-71, -70, -70, 123, -82, 84, 26, -55, -21, 112, -62, 54, -53, -97, -14, 118, 
		126, -117, 42, 124, 4, 46, 126, 4, -84, -74, -64, 53, 101, 87, -82, -47, 
		-84, 6, -106, -6, -74, 116, 91, -31, 92, 75, -125, -78, 33, -41, 22, 95, 
		110, -56, 58, 56, 90, 96, 107, 61, -105, -67, -67, 72, -45, 59, -112, 6, 
		7, 42, 13, 62, 89, 83, 99, 4, 61, -43, -97, 72, 117, -123, -9, 81, 
		-103, -98, 40, 57, 112, -20, 22, -65, 91, -72, 9, -121, -42, -19, 22, 51, 
		-18, -127, -101, 53, 53, 121, 21, 86, -87, 10, -98, 101, -73, 100, 39, -25, 
		-41, -23, -14, 64, -117, -108, -64, 57, -64, -127, -97, -27, -11, 123, 101, -93, 
		-93, -47, 37, -66, 93, -114, -78, -73, -58, -21, 20, -34, -32, -111, -82, -58, 
		-106, 31, -34, -127, 112, -62, 59, -70, -47, -64, 99, 99, 93, -64, -95, -40, 
		59, 92, -53, 56, 92, 20, -80, 25, 12, -57, 62, -68, -102, -46, -7, -41, 
		106, -54, 1, 46, -105, -127, -60, 63, 80, 83, 58, -34, -75, 101, -67, -111, 
		-87, 45, -81, -38, -104, -121, -118, 97, -11, 56, -120, -115, -65, 34, -53, 93, 
		-121, 52, 87, 29, 110, 7, 63, 59, -68, 33, 59, -10, 111, 124, -121, -5, 
		95, -23, -36, -81, 62, -27, -68, -49, -19, 30, 60, -80, -65, -92, 97, -109, 
		-13, 1, -23, -63, -34, -124, -125, 13, 16, 82, -56, 119, -16, -79, -89, 66, 
		4, 122, 118, 98, 39, 72, 112, 30, -128, -46, 39, 103, -2, -79, 45, 120, 
		-36, 47, 61, 24, 9, 22, 29, 17, -111, 96, -77, 68, 29, 83, -105, 117, 
		30, 96, -103, 98, -79, 70, 55, -104, -31, 123, 48, -23, -84, 75, 26, -27, 
		78, -122, -37, -105, 44, -3, -77, 28, -13, 11, 127, -82, 127, -57, 93, -8, 
		-63, -98, -53, -97, -43, -38, -4, 100, -46, 73, 35, -97, 0, 0, 0, 0, 
		73, 69, 78, 68, -82, 66, 96, -126
    };
	/**
	 * 开启定时器讲定时任务交付执行
	 */
	public void start() {
		// 设置定时器的任务、第一次启动时的延时时间、以及任务周期
		timer.schedule(updateTask, 500, 500);
	}

	/**
	 * 结束定时器任务,可以保证进度条的所有变化得到展示
	 */
	public void stop() {
		// 保证进度条走完前不会关闭定时器
		while (true) {
			// The caller loops here until the timer thread moves progress to the last slot (90 for
			// a 100-wide bar with 10-pixel steps), so start must run first; afterwards timer is
			// null and start cannot be used again.
			if (progress >= barWidth - stepWidth) {
				updateTask.cancel();
				timer.cancel();
				updateTask = null;
				timer = null;
				break;
			}
		}
	}

	/**
	 * 实现定时器所要执行的任务的类
	 * 
	 */
	private static class ProgressTask extends TimerTask {
		private final LoadingCanvas canvas;

		public ProgressTask(LoadingCanvas canvas) {
			this.canvas = canvas;
		}

		public void run() {
			// The first run after start holds the timer thread for two seconds with the splash up,
			// then hides it and returns without advancing; if the sleep is interrupted, the flag
			// stays set and this run advances as usual.
			if (canvas.showingSplash) {
				try {
					Thread.sleep(2000);
					canvas.showingSplash = false;
					canvas.repaint();
					return;
				} catch (Exception e) {
				}
			}
			// At the last slot the block wraps to offset 0 with the original fill color; otherwise
			// it moves one step right and adds stepColor. With width 100 and step 10, progress
			// runs -10, 0, 10, ..., 90, then 0.
			if (canvas.progress >= canvas.barWidth - canvas.stepWidth) {
				canvas.barColor = canvas.fillColor;
				canvas.progress = 0;
			} else {
				canvas.barColor += canvas.stepColor;
				canvas.progress += canvas.stepWidth;
			}
			canvas.repaint();
		}
	}

	/**
	 * 每次执行任务时的绘制动作
	 */
	protected void paint(final Graphics graphics) {		
		if(showingSplash){
			graphics.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
			return;
		}
		// The first paint after the splash covers it with white, then asks for another paint to
		// draw the normal layout.
		if(needsClear){
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			needsClear = false;
			repaint();
			return;
		}
		// MIDP treats anchor 0 as TOP|LEFT, so the box image sits at the top-left corner, with the
		// logo centered over it.
		graphics.drawImage(boxImage, 0,0, 0);
		graphics.drawImage(logoImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
		
		graphics.setColor(borderColor);
		// drawRect spans width+1 by height+1 pixels, so this outline starts one pixel up and left
		// and encloses the fill area without touching it.
		graphics.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
		
		// At the start of each pass the inner bar is blanked to the background color; every other
		// paint fills only the current block.
		if(progress == 0){
			graphics.setColor(background);
			graphics.fillRect(barX, barY, barWidth, barHeight);
		}
		if(progress < 0){//预加载时的偏移量，避免进度条那一小格占了一点白色外框。
			progress = 0;
		}
		
		// The block's left edge is barX plus progress, so when barWidth is a multiple of stepWidth
		// the last block ends at the bar's right edge.
		graphics.setColor(barColor);
		graphics.fillRect(
			barX + progress,
			barY,
			stepWidth,
			barHeight
		);

	}
    private Image splashImage;
    private boolean showingSplash = true;
    private boolean needsClear = true;
	/**
	 * All three loads share one try, so a failure prints the stack trace and leaves that image and
	 * every later one null.
	 */
	private void loadImages() {
		try {
            logoImage = Image.createImage(logoBytes, 0, logoBytes.length);
            boxImage = Image.createImage("/res/box.png");
            splashImage = Image.createImage("/res/first.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
