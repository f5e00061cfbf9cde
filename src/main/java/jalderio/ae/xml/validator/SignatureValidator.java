/*
 * Parses XML bytes into a namespace-aware DOM once, in the constructor, and verifySignature then
 * checks the first XML-DSig Signature element against the public key that X509KeySelector takes
 * from the certificate in KeyInfo. getCertificate returns that certificate only after a
 * verification has passed, and null before. getDocument exposes the parsed tree. Parse failures
 * leave the constructor unchanged as unchecked throws.
 */
package jalderio.ae.xml.validator;

import jalderio.ae.xml.common.X509KeySelector;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class SignatureValidator
{

    private Document document;
    private X509Certificate certificate;

    public final Document getDocument()
    {
        return document;
    }


    public SignatureValidator(byte[] content)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            // Namespace awareness is required here, or getElementsByTagNameNS in verifySignature
            // would find no Signature element.
            factory.setNamespaceAware(true);
            // refuse DOCTYPE declarations to keep external entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(content));
        }
        catch (Throwable e)
        {
            // rethrow throws before it can return. Its RuntimeException return type only lets this
            // line be a throw statement, so checked parser exceptions leave without a throws
            // clause.
            throw rethrow(e);
        }
    }

    public final boolean verifySignature()
    {
        String dsiginfo = "http://www.w3.org/2000/09/xmldsig#";

        //create xml signature factroy instance
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

        //create nodelist to fetch the signature value
        NodeList nl = document.getElementsByTagNameNS(dsiginfo, "Signature");
        // if signature found then validate it
        if (nl.getLength() > 0)
        {
            try
            {
                X509KeySelector keySelector = new X509KeySelector();
                // Validation is anchored at the first Signature element found, and any later
                // Signature elements are ignored.
                DOMValidateContext valContext = new DOMValidateContext(keySelector, nl.item(0));

                XMLSignature xmlSignature = fac.unmarshalXMLSignature(valContext);

                // check validity of the signature
                boolean coreValidity = xmlSignature.validate(valContext);
                if (!coreValidity)
                {
                    return false;
                }

                // The certificate is stored only after core validation passes, so a failed check
                // leaves it null or at the value from an earlier successful call.
                this.certificate = keySelector.getCertificate();

                return true;
            }
            catch (MarshalException e)
            {
                // Structural and validation errors are printed, and the method falls through to
                // return false.
                e.printStackTrace();
            }
            catch (XMLSignatureException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            System.out.println("Document is not signed");
        }

        return false;
    }

    public final X509Certificate getCertificate()
    {
        return certificate;
    }

    // rethrows the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
