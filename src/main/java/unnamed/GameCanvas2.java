package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas2 extends Canvas implements Runnable {

	// Keyboard status:
	// 0 - Up
	// 1 - Down
	// 5 - Left Soft Key
	// 6 - Right Soft Key

	// States:
	// Text Not Set - -1
	// Prompt User - 1
	// Confirm - 2
	// Success Sent - 3
	// Payment reminder - 4
	// Last Send - 5
	// Sending message - 6
	// Fail to send - 7
	// Won't load data - 8
	// Finished - 0

	// SMS Sender module
	private MessageSender sender;

	//Canvas properties

	private Display display;
	private Displayable previousScreen;

	private int width;
	private int height;

	//Game states and messages
	private static byte state = -1;
	private static String message = "";
	private static String promptText = "";
	private static String statusText = "";

	private static String successNote = "Thông tin được gửi thành công! Lưu trò chơi, để đảm bảo mua hàng hiệu quả";
	private static String paymentReminder = "Bạn chưa hoàn thành thanh toán, tôi đề nghị bạn tiếp tục trả tiền.";

	private static String gameName = "";

	private static int totalCount = 0;

	//Return code
	private boolean finished;
	private int resultState;
	public static int lastResult = -1;

	//Saved progress
	private static int savedIndex;
	private static int savedTotal;
	private static boolean sendFirst = false;
	private static int gameId;
	private byte previousState;

	//Frame counter
	private int frameCount = 0;

	//UI Styles
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	//Softkey properties
	private static int[][] buttonBounds = { { 2, 298, 26, 318 },
			{ 214, 298, 238, 318 } };

	//Last pointer coords
	private int pointerX = -10;
	private int pointerY = -10;

	//Initialize the canvas
	public GameCanvas2(MIDlet midlet, Display display,
			Displayable parentDisplayable, int id, int totalAmount,
			String applicationName, int totalDay, int receiveSMSMode) {
		KeyInput.reset();
		PaymentManager paymentManager = PaymentManager.getInstance();
		lastResult = -1;
		sendFirst = false;
		totalCount = totalAmount;
		gameName = applicationName;
		gameId = id;
		paymentManager.applyOrder(totalAmount);
		this.setFullScreenMode(true);
		this.display = display;
		previousScreen = parentDisplayable;
		width = getWidth();
		height = getHeight();

		//Initialize remaining order - recovery after exit
		if (restoreProgress()) {
			//There is unfinished order - update payment info
			finished = false;
			resultState = 3;

			//Stored counts are scaled by (remaining + 1); undo that
			if (PaymentManager.remaining != 0) {
				if (PaymentManager.remaining == 1) {
					savedIndex = (savedIndex + 1)/ 2 ;
					savedTotal = savedTotal / 2;
					if (savedTotal - savedIndex == 0) {
						saveProgress(id, savedTotal, savedTotal);
						finished = true;
						resultState = 0;
						if (PaymentManager.phase == 1) {
							sendFirst = true;
						}
						setState((byte) 1);
						display.setCurrent(this);
						return;
					}
				}
			}

			if (PaymentManager.phase == 1) {
				sendFirst = true;
				savedTotal++;

			}

			PaymentManager.sequence = savedIndex;
			PaymentManager.limit = savedTotal;

			setState((byte) 5);
		} else {
			//No unfinished order - new order comes in
			finished = true;
			resultState = 0;

			if (PaymentManager.phase == 1) {
				sendFirst = true;
			}

			setState((byte) 1);
		}
		display.setCurrent(this);
	}

	public final void start2() {
		Thread t = new Thread(this);
		t.start();
	}

// The Game Loop
	public final void run() {
		while (state != 0) {
			//Register the end time of this frame to synchronize framerate
			long currentTime = System.currentTimeMillis() + 100;
			//Process input

			if (KeyInput.isHeld(5) || isButtonHit(0)) {
				//The left softkey is pressed
				switch (state) {
				case 1:
					//Time to show the payment and state
					setState((byte) 2);
					break;
				case 2:
					if (PaymentManager.sequence < PaymentManager.limit) {
						//Send SMS - only limit - sequence left
						if (!sendFirst) {
							sender = new MessageSender(PaymentManager.brandName, PaymentManager.company);
							sender.start();
						} else {
							sendFirst = false;
							sender = new MessageSender(PaymentManager.primaryCode, PaymentManager.secondaryCode);
							sender.start();
						}
						setState((byte) 6);

						if (finished) {
							resultState = 1;
						} else {
							resultState = 4;
						}
					}
					break;
				case 3:
					if (finished) {
						resultState = 2;
					} else {
						resultState = 5;
					}
					state = 0;
					break;
				case 4:
					state = 0;
					break;
				case 5:
					setState((byte) 2);
					break;
				case 7:
					setState((byte) 2);
					break;
				case 8:
					state = 0;
					break;
				}
			} else if (KeyInput.isHeld(6) || isButtonHit(1)) {
				//The Right Softkey is pressed
				switch (state) {
				case 1:
				case 5:
					if (previousState == -1) {
						setState((byte) 4);
					} else {
						state = 0;
					}
					break;
				case 2:
					if (PaymentManager.sequence < PaymentManager.limit) {
						setState((byte) 4);
					}
					break;
				case 4:
					setState(previousState);
					break;
				case 6:
					setState((byte) 2);
					break;
				}
			} else if (KeyInput.isHeld(0)) {
				//Scroll the text up
				if (TextWrapper.getInstance().scroll > 0) {
					TextWrapper.getInstance().advance(-1);
				}
			} else if (KeyInput.isHeld(1) && TextWrapper.getInstance().scroll < TextWrapper.getInstance().lineCount
					- TextWrapper.getInstance().charSpacing) {
				//Scroll the text down
				TextWrapper.getInstance().advance(1);
			}

			KeyInput.poll();

			//Send SMS status
			if (state == 6) {
				if (sender.status == 1) {
					PaymentManager.sequence++;
					if (PaymentManager.phase == 0) {
						saveProgress(gameId, PaymentManager.sequence * (PaymentManager.remaining + 1), PaymentManager.limit * (PaymentManager.remaining + 1));
					} else {
						saveProgress(gameId, (PaymentManager.sequence - 1) * (PaymentManager.remaining + 1), (PaymentManager.limit - 1) * (PaymentManager.remaining + 1));
					}

					if (PaymentManager.sequence == PaymentManager.limit) {
						//All messages sent
						setState((byte) 3);
					} else {
						//Not paid fully
						setState((byte) 2);
					}
				} else if (sender.status == 2) {
					//Sending failed
					setState((byte) 7);
				} else if (sender.status == 3) {
					//Back to the confirmation screen
					setState((byte) 2);
				}
			}

			//repaint the canvas
			this.repaint();
			this.serviceRepaints();

			//Sleep
			Thread.yield();
			while (currentTime > System.currentTimeMillis()) {
				//Busy-wait until the frame time has passed
			}
		}
		//Return to the main UI
		lastResult = resultState;
		display.setCurrent(previousScreen);

	}

	protected final void paint(Graphics g) {
		//Draw the background
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		if (state == 0) {
			//Nothing to draw once finished
			return;
		}

		//Create background
		g.setColor(0xe9e8e8);
		g.fillRect(0, 0, width, height);

		//Display the text
		final TextWrapper wrapper = TextWrapper.getInstance();
		final int startY = font.getHeight();
		wrapper.render(g, 0, startY, 20);

		//Display the top bar
		g.setColor(0x999595);
		g.fillRect(0, 0, width, font.getHeight());
		g.setColor(0xebe9e9);
		g.drawString("Đặt hàng", width / 2, 0, Graphics.TOP | Graphics.HCENTER);

		// Add the softkeys
		g.setFont(font);
		switch (state) {
		case 1:
		case 2:
			drawBottomBar(g, "Nhu cầu", "Quay trở lại");
			break;
		case 3:
			drawBottomBar(g, "OK", null);
			break;
		case 4:
			drawBottomBar(g, "Thoát", "Trả");
			break;
		case 5:
			drawBottomBar(g, "OK", "Quay trở lại");
			break;
		case 7:
			drawBottomBar(g, "OK", null);
			break;
		case 8:
			drawBottomBar(g, "OK", null);
			break;
		}
		//Show indicators if required
		frameCount++;
		if (TextWrapper.getInstance().scroll > 0) {
			if (frameCount % 12 < 8) {
				g.setColor(0xFFFFFF);
				g.fillTriangle(width / 2 - 14, height - 3, width / 2 - 4,
						height - 3, width / 2 - 9, height - 12);
			}
		}
		if (TextWrapper.getInstance().scroll < TextWrapper.getInstance().lineCount
				- TextWrapper.getInstance().charSpacing) {
			if (frameCount % 12 > 4) {
				g.setColor(0xFFFFFF);
				g.fillTriangle(width / 2 + 14, height - 12, width / 2 + 3,
						height - 12, width / 2 + 9, height - 3);
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		KeyInput.press(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		KeyInput.release(keyCode);
	}

	private boolean isButtonHit(int index) {
		boolean hit = pointerX > buttonBounds[index][0]
				& pointerX < buttonBounds[index][2]
				& pointerY > buttonBounds[index][1]
				& pointerY < buttonBounds[index][3];
		if (hit) {
			pointerX = -10;
			pointerY = -10;
		}
		return hit;
	}

	protected final void pointerPressed(int x, int y) {
		//Hit detection
		pointerX = x;
		pointerY = y;

	}

	private void drawBottomBar(Graphics g, String left, String right) {
		g.setColor(0x0);
		g.fillRect(0, height - font.getHeight(), width, font.getHeight());
		g.setColor(0xEBE9E9);
		g.drawString(left, 0, height, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null) {
			g.drawString(right, width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
		}
	}

	//Data persistence
	private static void saveProgress(int id, int sequence, int limit) {
		try {
			RecordStore rs = RecordStore.openRecordStore("SMS_DATA", true);
			if (rs.getNumRecords() > 0) {
				//Get the first record
				byte[] data0 = rs.getRecord(1);
				ByteArrayInputStream bi = new ByteArrayInputStream(data0);
				DataInputStream input = new DataInputStream(bi);
				int aval = input.available();
				int[] history = new int[aval / 4];
				for (int i = 0; i < history.length;) {
					history[i++] = input.readInt();
				}
				//Entries are (id, sequence, limit) triples
				boolean updated = false;
				for (int i = 0; i < history.length; i += 3) {
					if (history[i] == id) {
						history[i + 1] = sequence;
						history[i + 2] = limit;
						updated = true;
						break;
					}
				}
				//Create and update
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(byteOut);
				for (int i = 0; i < history.length;) {
					output.writeInt(history[i++]);

				}
				if (!updated) {
					//No entry for this id yet: append one
					output.writeInt(id);
					output.writeInt(sequence);
					output.writeInt(limit);
				}
				byte[] data1 = byteOut.toByteArray();

				rs.setRecord(1, data1, 0, data1.length);

				rs.closeRecordStore();
			} else {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(byteOut);
				output.writeInt(id);
				output.writeInt(sequence);
				output.writeInt(limit);
				byte[] data = byteOut.toByteArray();
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean restoreProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("SMS_DATA", true);
			if (rs.getNumRecords() > 0) {
				//Get the first record
				byte[] data0 = rs.getRecord(1);
				ByteArrayInputStream bi = new ByteArrayInputStream(data0);
				DataInputStream input = new DataInputStream(bi);
				int aval = input.available();
				int[] history = new int[aval / 4];
				for (int i = 0; i < history.length;) {
					history[i++] = input.readInt();
				}
				//Look for an unfinished order of this game
				for (int i = 0; i < history.length;) {
					int avid = history[i++];
					int seq = history[i++];
					int max = history[i++];
					if (avid == gameId) {
						if (seq < max) {
							savedIndex = seq;
							savedTotal = max;
							return true;
						}
					}
				}
				rs.closeRecordStore();
			} else {
				//No data stored
				return false;
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//State handling
	private void setState(byte newState) {
		previousState = state;
		state = newState;
		message = null;
		//Create resultant string
		switch (state) {
		case 1:
			//Order information
			String info = null;
			int payAmount = 1;
			if (PaymentManager.remaining == 0) {
				payAmount = 1;
			} else {
				payAmount = 2;
			}
			switch (PaymentManager.vendorIndex) {
			case 1:
				if(PaymentManager.phase == 1) {
					info = "Click vào\"nhu cầu\""+gameName+"Thông tin chi phí"+Integer.toString(payAmount)+"Nhân dân tệ/mục, các tin nhắn SMS đầu tiên, miễn phí, để nhận được thông tin trò chơi miễn phí, sẽ gửi"+
					Integer.toString(PaymentManager.limit)+"SMS, tổng số"+Integer.toString(totalCount)+"Triệu đồng, trừ chi phí truyền thông. Click vào\"nhu cầu\"bắt đầu tận hưởng những dịch vụ, trả lại không phải là khoản chiết khấu. Dịch vụ khách hàng Điện thoại:"+BuildInfo.version+"\n";
				} else {
					info = null;
				}
				break;
			case 2:
				if (PaymentManager.phase == 1) {
					info = "Click vào\"nhu cầu\"" + gameName + "Hướng dẫn để nhận được một miễn phí và" + Integer.toString(PaymentManager.limit-1)
							+ "SMS số điện thoại," + Integer.toString(payAmount) + "Nhân dân tệ/tổng số" + Integer.toString(totalCount) + "Triệu (không bao gồm chi phí truyền thông), khách hàng dịch vụ điện thoại:" + BuildInfo.version + "\n";
				} else if (PaymentManager.phase == 0) {
					info = "Click vào\"nhu cầu\"" + gameName + "Nhận được" + Integer.toString(PaymentManager.limit)
							+ "SMS số điện thoại," + Integer.toString(payAmount) + "Nhân dân tệ/tổng số" + Integer.toString(totalCount) + "Triệu (không bao gồm chi phí truyền thông), khách hàng dịch vụ điện thoại:" + BuildInfo.version + "\n";
				} else {
					info = null;
				}
				break;
			case 3:
				if (PaymentManager.phase == 0) {
					info = "Click vào\"nhu cầu\"" + gameName + "Nhận được" + Integer.toString(PaymentManager.limit)
							+ "SMS số điện thoại," + Integer.toString(payAmount) + "Nhân dân tệ/tổng số" + Integer.toString(totalCount) + "Triệu (không bao gồm chi phí truyền thông), khách hàng dịch vụ điện thoại:" + BuildInfo.version + "\n";
				} else {
					info = null;
				}
				break;
			}
			promptText = info.concat("\n");
			statusText = buildStatusText(PaymentManager.vendorIndex).concat("\n");
			message = promptText + PaymentManager.notice;
			break;
		case 2:
			//Confirm user payment
			statusText = buildStatusText(PaymentManager.vendorIndex).concat("\n");
			message = statusText + PaymentManager.notice + "\n";
			break;
		case 3:
			//All messages sent
			message = "Gửi tổng cộng" + Integer.toString(PaymentManager.limit) + "SMS. Đã được gửi thành công" +
			Integer.toString(PaymentManager.sequence) + "Điều" + successNote + "\n";
			break;
		case 4:
			//Payment not finished
			message = paymentReminder + "\n";
			break;
		case 5:
			//Resume an unfinished order
			int remaining = PaymentManager.limit - PaymentManager.sequence;
			message = "Lần cuối cùng bạn cũng nợ <" + gameName + "> SMS" + Integer.toString(remaining) + "Phần, tổng cộng" + Integer.toString(PaymentManager.limit) + ", Nhấp vào\"OK\"để tiếp tục." + PaymentManager.notice;
			break;
		case 6:
			//Polling
			message = "Thông tin được gửi đi, xin vui lòng đợi ...";
			break;
		case 7:
			//Sending failed
			message = "Gửi thông tin, xin vui lòng kiểm tra xem tình trạng mạng điện thoại di động và truy thu.";
			break;
		case 8:
			//Configuration could not be read
			message = "Các trò chơi không thành công để đọc các file cấu hình, hãy kiểm tra các tập tin tồn tại hoặc bị hư hỏng.";
			break;
		}
		//Update the content
		TextWrapper wrapper = TextWrapper.getInstance();
		wrapper.set(message, font, width, height - font.getHeight() * 2);
	}

	private static String buildStatusText(int vendorIndex) {
		String statusText = null;
		switch (vendorIndex) {
		case 1:
			if(PaymentManager.phase == 1) {
				statusText = "Gửi tổng cộng" + Integer.toString(PaymentManager.limit) + "SMS. Đã được gửi thành công" +
				Integer.toString(PaymentManager.sequence) +"Điều để gửi đầu tiên" + Integer.toString(PaymentManager.sequence + 1) + "Mục, bấm vào\"nhu cầu\"để tiếp tục. Việc đầu tiên là miễn phí active Game.";
			}
			break;
		case 2:
			if(PaymentManager.phase == 1) {
				statusText = "Gửi tổng cộng" + Integer.toString(PaymentManager.limit) + "SMS. Đã được gửi thành công" +
				Integer.toString(PaymentManager.sequence) +"Điều để gửi đầu tiên" + Integer.toString(PaymentManager.sequence + 1) + "Mục, bấm vào\"nhu cầu\"để tiếp tục. Việc đầu tiên là miễn phí active Game.";
			} else if (PaymentManager.phase == 0) {
				statusText = "Gửi tổng cộng" + Integer.toString(PaymentManager.limit) + "SMS. Đã được gửi thành công" +
				Integer.toString(PaymentManager.sequence) +"Điều để gửi đầu tiên" + Integer.toString(PaymentManager.sequence + 1) + "Mục, bấm vào\"nhu cầu\"để tiếp tục.";
			}
			break;
		case 3:
			if (PaymentManager.phase == 0) {
				statusText = "Gửi tổng cộng" + Integer.toString(PaymentManager.limit) + "SMS. Đã được gửi thành công" +
				Integer.toString(PaymentManager.sequence) +"Điều để gửi đầu tiên" + Integer.toString(PaymentManager.sequence + 1) + "Mục, bấm vào\"nhu cầu\"để tiếp tục.";
			}
			break;
		}
		return statusText;
	}
}
