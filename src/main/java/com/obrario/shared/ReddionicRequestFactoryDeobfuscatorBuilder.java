package com.obrario.shared;

import com.google.web.bindery.requestfactory.vm.impl.Deobfuscator;

/**
 * Written by requestfactory-apt 2.5.1 (RfValidator) over the com.obrario sources: the type tokens
 * of ReddionicRequestFactory, which RequestFactorySource.create looks up by this name.
 */
public final class ReddionicRequestFactoryDeobfuscatorBuilder extends Deobfuscator.Builder {

  public ReddionicRequestFactoryDeobfuscatorBuilder() {
    withRawTypeToken("8KVVbwaaAtl6KgQNlOTsLCp9TIU=", "com.google.web.bindery.requestfactory.shared.ValueProxy");
    withRawTypeToken("FXHD5YU0TiUl3uBaepdkYaowx9k=", "com.google.web.bindery.requestfactory.shared.BaseProxy");
    withRawTypeToken("GSaJue0MU$0oxj1gF7lNj6D$trg=", "com.obrario.shared.AccountProxy");
    withRawTypeToken("rm6cDLhY9$$pGU1fnvDofj6WiaY=", "com.obrario.shared.SavedCommentProxy");
    withRawTypeToken("3PJrLhsFo6auYPVj2huhTgSUn9w=", "com.obrario.shared.SubredditProxy");
  }
}
