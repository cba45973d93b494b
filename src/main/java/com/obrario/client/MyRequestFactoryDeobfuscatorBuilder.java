/*
 * Tells the RequestFactory runtime on a plain JVM which fully qualified proxy type each raw type
 * token stands for. Payloads that name a token can then be mapped back to a proxy interface.
 */
package com.obrario.client;

import com.google.web.bindery.requestfactory.vm.impl.Deobfuscator;

public final class MyRequestFactoryDeobfuscatorBuilder extends Deobfuscator.Builder {
  
  public MyRequestFactoryDeobfuscatorBuilder() {
    // Each pair is looked up by its exact token string, so a token must be kept character for
    // character, including its symbols.
    withRawTypeToken("8KVVbwaaAtl6KgQNlOTsLCp9TIU=", "com.google.web.bindery.requestfactory.shared.ValueProxy");
    withRawTypeToken("FXHD5YU0TiUl3uBaepdkYaowx9k=", "com.google.web.bindery.requestfactory.shared.BaseProxy");
    withRawTypeToken("vRbsu7nz8Nd4M4l5uU8qiM1kLew=", "com.obrario.shared.AccountProxy");
    withRawTypeToken("WRufn9lh_h6Kp2zPeJYudR0P9L8=", "com.obrario.shared.EmoteProxy");
    withRawTypeToken("iKCyXPr369DZJvVUdJCNxW$I_3s=", "com.obrario.shared.MessageProxy");
    withRawTypeToken("h1HF_3KeBpdaotmZt$mPYXQe2BA=", "com.obrario.shared.RegistrationInfoProxy");
    withRawTypeToken("uqEXjXEVaBqqUVg5TmeljUKQlmo=", "com.obrario.shared.SavedCommentProxy");
    withRawTypeToken("TbyA$P4N6HD8O302$1c4OBl4tIs=", "com.obrario.shared.SubredditProxy");
  }
}
