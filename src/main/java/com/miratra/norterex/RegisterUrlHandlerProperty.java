package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.BooleanProperty;

/** Whether the macOS URL handler is registered (read once, when NorteRexMain loads). */
final class RegisterUrlHandlerProperty extends @QPropDescB(key = "osx.registerUrlHandler", def = true, desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.")
    BooleanProperty
{
}
