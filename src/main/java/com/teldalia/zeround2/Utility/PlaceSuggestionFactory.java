/*
 * Chooses a suggestion source from the flag. When isChina is true, BaiduPlaceSuggestion gets only
 * the input; otherwise GooglePlaceSuggestion gets current, input and the session token, in that
 * order.
 */
package com.teldalia.zeround2.Utility;

public class PlaceSuggestionFactory {

    private String input;
    private String current;
    private String sessiontoken;
    private boolean isChina;
    public PlaceSuggestionFactory(String input, String current, String sessiontoken, boolean isChina) {
        this.isChina = isChina;
        this.input = input;
        this.current= current;
        this.sessiontoken = sessiontoken;
    }
    public IPlaceSuggestion createSuggestion(){
        if (isChina){
            return new BaiduPlaceSuggestion(input);
        }else {
            return new GooglePlaceSuggestion( current,input, sessiontoken);
        }
    }

}
