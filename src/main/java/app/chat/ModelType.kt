package app.chat

/** The model that answers the chat: Gemini, or the streaming chat API that takes over when Gemini fails. */
enum class ModelType { GEMINI, LLAMA2 }
