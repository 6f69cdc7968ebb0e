/*
 * Contract for marking one chat as the account's current chat, with the result reported through
 * the listener.
 */
package com.solrezo.lgapp.network.module.chatroom

import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.ResponseListener

/**
 * Contract for chat room requests
 */
interface ChatRoomApi {

    fun setCurrentChatRoom(accountId: Long, accessToken: String, chatId: Int, gsonResponse: ResponseListener<SimpleResponse>)

}
