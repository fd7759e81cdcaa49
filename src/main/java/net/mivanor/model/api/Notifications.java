/*
 * Carries five on/off notification flags, one per JSON key diaper, food, other, play and sleep.
 * Gson reads and writes them, and the setters let callers edit them.
 */
package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

public class Notifications{

	/**
	 * A key missing from the JSON leaves its flag false.
	 */
	@SerializedName("diaper")
	private boolean diaper;

	@SerializedName("food")
	private boolean food;

	@SerializedName("other")
	private boolean other;

	@SerializedName("play")
	private boolean play;

	@SerializedName("sleep")
	private boolean sleep;

	public void setPlay(boolean play) {
		this.play = play;
	}

	public boolean isPlay() {
		return play;
	}

	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}

	public boolean isSleep() {
		return sleep;
	}

	public void setOther(boolean other) {
		this.other = other;
	}

	public boolean isOther() {
		return other;
	}


	public void setDiaper(boolean diaper) {
		this.diaper = diaper;
	}

	public boolean isDiaper() {
		return diaper;
	}

	public void setFood(boolean food) {
		this.food = food;
	}

	public boolean isFood() {
		return food;
	}



	@Override
 	public String toString(){
		// Lists the flags in play, sleep, other, diaper, food order, each value in quotes, for
		// logging.
		return 
			"Notifications{" + 
			"play = '" + play + '\'' + 
			",sleep = '" + sleep + '\'' + 
			",other = '" + other + '\'' + 
			",diaper = '" + diaper + '\'' + 
			",food = '" + food + '\'' +
			"}";
		}
}
