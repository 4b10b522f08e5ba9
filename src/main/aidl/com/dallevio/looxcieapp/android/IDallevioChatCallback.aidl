package com.dallevio.looxcieapp.android;

interface IDallevioChatCallback {
	void onChatMessage(int eventId, String text);
}
