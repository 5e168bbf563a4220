/*
 * Holds one ChatService reference, exposed read-only as chatService.
 */
package app.chat

class ChatServiceHolder(val chatService: ChatService)
